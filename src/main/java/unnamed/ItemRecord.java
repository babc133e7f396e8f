/*
 * Element subtype holding one entry's descriptive fields, which can be chained into a singly
 * linked list through next. writeTo and read handle a whole chain at once. Each entry's base data
 * and fields are followed by a boolean saying whether another entry comes, and read creates new
 * entries as it goes. Both methods must keep the same field order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ItemRecord extends GameRecord {
 public int index;
 public RequestForm owner;
 public String name, description, label, prefix;
 public String code;
 public long size;
 public String path;
 private String version;
 public long timestamp;
 public String hash, alias, source2, target2, group, mode2, format, extra;
 public boolean readOnly, hidden, flagged;
 /**
  * New entries start at 9; Element.isValid treats state 3 as invalid.
  */
 public int state;
 public ItemRecord next;

 public final void linkNext(ItemRecord value){
  // Only an entry in state 10 accepts a link; otherwise the call does nothing.
  if(state == 10) next = value;
 }

 public final Element copy(){
  ItemRecord other = new ItemRecord();
  other.target2 = target2;
  other.readOnly = readOnly;
  other.hidden = hidden;
  other.prefix = prefix;
  other.version = version;
  other.path = path;
  other.source2 = source2;
  other.alias = alias;
  // The copy shares the same next entry, so both heads lead into one chain.
  other.next = next;
  other.code = code;
  other.mode2 = mode2;
  other.state = state;
  other.flagged = flagged;
  other.group = group;
  other.size = size;
  other.format = format;
  other.text = text;
  other.owner = owner;
  other.index = index;
  other.timestamp = timestamp;
  other.hash = hash;
  other.name = name;
  other.description = description;
  other.label = label;
  other.assignFrom(this);
  return (Element)other;
 }

 public final void writeTo(DataOutputStream out) throws IOException {
  ItemRecord iter = this;
  for(;;){
   //Entry
   iter.writeBase(out);
   // Fields follow the base data in the order read mirrors; version sits after hidden rather than
   // with the other strings.
   out.writeInt(iter.index);
   StreamUtil.writeString(out, iter.name);
   StreamUtil.writeString(out, iter.description);
   StreamUtil.writeString(out, iter.label);
   StreamUtil.writeString(out, iter.prefix);
   StreamUtil.writeString(out, iter.code);
   out.writeLong(iter.size);
   StreamUtil.writeString(out, iter.path);
   out.writeLong(iter.timestamp);
   StreamUtil.writeString(out, iter.hash);
   StreamUtil.writeString(out, iter.alias);
   StreamUtil.writeString(out, iter.source2);
   StreamUtil.writeString(out, iter.target2);
   out.writeBoolean(iter.readOnly);
   out.writeBoolean(iter.hidden);
   StreamUtil.writeString(out, iter.version);
   StreamUtil.writeString(out, iter.group);
   StreamUtil.writeString(out, iter.mode2);
   StreamUtil.writeString(out, iter.format);
   StreamUtil.writeString(out, iter.extra);
   out.writeInt(iter.state);
   out.writeBoolean(iter.flagged);
   //Next
   if(iter.next == null){
    // false ends the chain; true tells read to create another entry.
    out.writeBoolean(false);
    break;
   }else out.writeBoolean(true);
   iter = iter.next;
  }
 }

 public final void read(DataInputStream in) throws IOException {
  ItemRecord iter = this;
  for(;;){
   //Entry
   iter.readBase(in);
   iter.index = in.readInt();
   iter.name = StreamUtil.readString(in);
   iter.description = StreamUtil.readString(in);
   iter.label = StreamUtil.readString(in);
   iter.prefix = StreamUtil.readString(in);
   iter.code = StreamUtil.readString(in);
   iter.size = in.readLong();
   iter.path = StreamUtil.readString(in);
   iter.timestamp = in.readLong();
   iter.hash = StreamUtil.readString(in);
   iter.alias = StreamUtil.readString(in);
   iter.source2 = StreamUtil.readString(in);
   iter.target2 = StreamUtil.readString(in);
   iter.readOnly = in.readBoolean();
   iter.hidden = in.readBoolean();
   iter.version = StreamUtil.readString(in);
   iter.group = StreamUtil.readString(in);
   iter.mode2 = StreamUtil.readString(in);
   iter.format = StreamUtil.readString(in);
   iter.extra = StreamUtil.readString(in);
   iter.state = in.readInt();
   iter.flagged = in.readBoolean();
   //Next
   if(!in.readBoolean()) break;
   // Each true flag creates a fresh entry for the next set of fields.
   iter.next = new ItemRecord();
   iter = iter.next;
  }
 }

 // Runs the base class serialization on a chained entry
 private void writeBase(DataOutputStream out) throws IOException {
  // super can only be called on this, so this helper is what lets the loop run the base writeTo on
  // iter.
  super.writeTo(out);
 }

 private void readBase(DataInputStream in) throws IOException {
  // Same reason as writeBase, for reading each chained entry.
  super.read(in);
 }

  public ItemRecord(){
   index = 0;
   owner = null;
   name = null;
   description = null;
   label = null;
   prefix = "";
   code = null;

   // Entries start with size 256 and an empty prefix rather than null.
   size = 256L;

   path = null;
   version = null;
   hash = null;
   alias = null;
   source2 = null;
   target2 = null;
   readOnly = false;
   hidden = false;
   group = null;
   mode2 = null;
   format = null;
   extra = null;
   state = 9;
   flagged = false;
   next = null;
  }
} //End class
