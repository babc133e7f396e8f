/*
 * Tree node linked by parent, first-child and next-sibling references, carrying a kind code, key,
 * text, token list, layout bounds, style and a flag byte. Children are added, removed and indexed
 * by walking the sibling chain. writeTo and read turn a whole subtree into a stream and back,
 * naming each child's class so read can rebuild subclasses. A style already written is replaced by
 * its position in a shared static pool, so writer and reader must fill their pools in the same
 * order, starting from resetPool.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class Element implements Reader {
 public Element parent; //Parent
 public Element nextSibling; //Next
 public Element firstChild; //First
 public Vector tokens; //Tokens
 public String key; //Key
 public String text; //Text
 BoundsRecord layout; //Layout
 short kind; //Kind
 public StyleRule style; //Info

 public final boolean isEnabled(){
  if((flags & FLAG_ENABLED) == FLAG_ENABLED) return true;
  return false;
 }

 public final void setEnabled(boolean value){
  flags |= FLAG_ENABLED;
 }

 public final boolean isMarked(){
  if((flags & FLAG_MARKED) == FLAG_MARKED) return true;
  return false;
 }

 public final void setMarked(boolean value){
  if(value) flags |= FLAG_MARKED;
  else flags &= ~FLAG_MARKED;
 }

 // Returns the cached result if set, otherwise evaluates by kind and stores it in the flags
 public final boolean isValid(){
  // Only a true result is cached; a false one is worked out again on every call.
  if((flags & FLAG_VALID) == FLAG_VALID) return true;
  
  Element thisElem = this;
  boolean valid = false;
  short type;
  
  // Kinds -246 and 246 are cast to TextNode and are valid only with text5 set and at least one
  // child; other kinds go through the list below, and any kind not listed is invalid.
  if((type = kind) != -246 && type != 246) {
   if(type == -591 || type == -111 || type == 111 || type == -411 || type == 137
   || type == 132 || type == 232 || type == 251 || type == 121
   || type == 83 || type == 196 || type == 286 || type == 438)
    valid = true;
   else if(type == -665){
    // A kind -665 node is cast to ItemRecord; state 3 makes it invalid.
    if(((ItemRecord)thisElem).state != 3) valid = true;
    else valid = false;
   }else if(type == -503 || type == 503){
    // Needs a parent: a -503 or 503 node is valid unless the parent's kind is -246 or 246.
    if(thisElem.parent.kind != -246 && thisElem.parent.kind != 246) valid = true;
    else valid = false;
   }else valid = false;
  }else valid = (((TextNode)thisElem).text5 != null && thisElem.getChildCount() > 0);

  if(valid) flags |= FLAG_VALID;
  else flags &= ~FLAG_VALID;
  
  // FLAG_CHECKED records that the test has run, whatever its outcome.
  flags |= FLAG_CHECKED;
  return valid;
 }

 public final void setLayout(BoundsRecord value){
  if(value == null) throw new NullPointerException();
  layout = value;
 }

 /**
  * Sets this node's layout, then walks up: while the parent's bottom is above the child's, the
  * parent's bottom is raised to match and the walk goes on from the parent.
  */
 public final void propagateLayout(BoundsRecord value){
  Element thisElem = this;
  for(;;){
   //Node
   thisElem.setLayout(value);
   //Parent
   if(thisElem.parent != null && (value = thisElem.parent.layout) != null){
    // E.g. a child bottom of 120 under a parent at 100 and a grandparent at 150: the parent
    // becomes 120 and the walk stops at the grandparent.
    if(value.bottom < thisElem.layout.bottom){
     value.bottom = thisElem.layout.bottom;
     thisElem = thisElem.parent;
    }else break;
   }else break;
  }
 }

 public final BoundsRecord getLayout(){
  return layout;
 }

 public boolean hitTest(int hitX, int hitY) {
  // Needs a layout; a node without one throws NullPointerException here.
  return layout.toRect().contains(hitX, hitY);
 }

 public final Element getParent(){
  return parent;
 }

 /**
  * Appends at the end of the sibling chain, so each add walks the existing children; the child's
  * own nextSibling is cleared so it brings no former chain along.
  */
 public void addChild(Element child){
  if(child == null) throw new NullPointerException();
  child.parent = this;
  if(firstChild != null){
   Element iter = firstChild;
   while(iter.nextSibling != null) iter = iter.nextSibling;
   iter.nextSibling = child;
  }else firstChild = child;
  child.nextSibling = null;
 }

 /**
  * Returns the node when it was a direct child and is now unlinked, or null when it was not found;
  * its parent field is left as it was.
  */
 public final Element removeChild(Element node){
  Element elem1, elem2;
  if(node == null) throw new NullPointerException();
  if(firstChild == null) return null;
  if(firstChild == node){
   firstChild = firstChild.nextSibling;
   return node;
  }
  elem1 = firstChild;
  elem2 = firstChild.nextSibling;
  while(elem2 != null){
   if(elem2 == node){
    elem1.nextSibling = elem2.nextSibling;
    elem2.nextSibling = null;
    return node;
   }
   elem1 = elem2;
   elem2 = elem2.nextSibling;
  }
  return null;
 }

 /**
  * Breaks every sibling link so the detached children no longer chain to each other; their parent
  * fields are kept.
  */
 public final void removeAllChildren(){
  Element iter = firstChild;
  while(iter != null){
   Element current = iter;
   iter = iter.nextSibling;
   current.nextSibling = null;
  }
  firstChild = null;
 }

 public int getChildCount(){
  Element iter = firstChild;
  int result = 0;
  while(iter != null){
   iter = iter.nextSibling;
   result += 1;
  }
  return result;
 }

 public Element getChild(int index){
  Element resultElem;
  int count;
  // A negative index, or one past the last child, gives null.
  if(index < 0) return null;
  resultElem = firstChild;
  count = 0;
  while(resultElem != null && count < index){
   resultElem = resultElem.nextSibling;
   count += 1;
  }
  return resultElem;
 }

 public final void setKind(short value){
  kind = value;
 }

 public final int getKind(){
  return (int)kind;
 }

 public String getKindName(){
  short type = kind;
  // Uses the absolute kind, so a kind and its negation share one name.
  return TagIds.nameOf(Math.abs(type));
 }

 /**
  * Splits on spaces, tabs, newlines and carriage returns and appends each word to tokens, creating
  * the vector on first use; existing tokens are kept.
  */
 public final void parseText(String text){
  StringBuffer buf = new StringBuffer();
  String word = null;
  char ch;
  for(int i = 0; i < text.length(); i += 1){
   switch(ch = text.charAt(i)){
    case ' ': case '\t': case '\n': case '\r':
     // word is non-null right after a word ends, so a run of separators adds nothing; e.g. "a
     // b\n" adds "a" and "b".
     if(word == null){
      word = buf.toString().trim();
      if(word.length() > 0){
       if(tokens == null) tokens = new Vector(1);
       tokens.addElement(word);
      }
      buf.setLength(0);
     }
     break;
    default:
     word = null;
     buf.append(ch);
     break;
   }
  }
  // Picks up the last word when the text does not end with a separator.
  if(buf.length() > 0){
   word = buf.toString().trim();
   if(word.length() > 0){
    if(tokens == null) tokens = new Vector(1);
    tokens.addElement(word);
   }
   buf.setLength(0);
  }
 }

 /**
  * The copy shares key, text, layout and style with this node, gets an empty token vector and has
  * no parent, siblings or children.
  */
 public Element copy(){
  Element other = new Element();
  other.kind = kind;
  other.key = key;
  other.flags = flags;
  other.text = text;
  other.layout = layout;
  other.style = style;
  other.tokens = new Vector(0, 2);
  return other;
 }

 public final void copyFrom(Element other){
  kind = other.kind;
  key = other.key;
  flags = other.flags;
  text = other.text;
  layout = other.layout;
  style = other.style;
  tokens = new Vector(0, 2);
 }

 /**
  * Must run before read meets a new style, because read adds each new style to the pool.
  */
 public static void resetPool(){
  if(pool == null) pool = new Vector();
  else pool.removeAllElements();
 }

 public static void clearPool(){
  if(pool != null){
   pool.removeAllElements();
   pool = null;
  }
 }

 public void read(DataInputStream in) throws IOException {
  String path = null;
  Reader iter;
  Element node;
  int index;
  short code;
  boolean result;
  
  // Field order must match writeTo exactly: kind, key, flags, text, a layout presence flag and
  // layout, the style code, then the children.
  kind = in.readShort();
  key = StreamUtil.readString(in);
  flags = in.readByte();
  text = StreamUtil.readString(in);
  if(in.readBoolean()){
   layout = new BoundsRecord();
   layout.read(in);
  }
  // Negative: new style follows; positive: pool index plus one; zero: none
  if((code = in.readShort()) < 0){
   style = new StyleRule();
   style.read(in);
   // Adding the style here gives it the same pool position the writer gave it, so later positive
   // codes resolve to it.
   pool.addElement(style);
  }else if(code > 0) style = (StyleRule)pool.elementAt((int)code - 1);
  else style = null;
  if(in.readBoolean()){
   node = null;
   result = false;
   index = 1;
   // Each child is its class name, its own data and a flag telling whether another follows; index
   // stays 1 until the first child is linked as firstChild.
   do {
    try{
     if((path = in.readUTF()) != null && !path.equals("")){
      Class temp;
      Object obj;
      // The class must be an Element subclass with a public no-argument constructor; its own read
      // then consumes its data.
      if((temp = Class.forName(path)) != null){
       if(!Element.class.isAssignableFrom(temp))
        throw new IOException("Unexpected element class " + path);
       obj = temp.newInstance();
       iter = (Reader)obj;
       iter.read(in);
       if(node != null) node.nextSibling = (Element)iter;
       node = (Element)iter;
       node.parent = this;
       if(index != 0){
        firstChild = node;
        index = 0;
       }
      }
      result = in.readBoolean();
     }
    }catch(Exception e){
     // Any failure, including a class that cannot be found, is rethrown as IOException.
     throw new IOException("Exception " + e.toString());
    }
   }while(result);
  }
 }

 public void writeTo(DataOutputStream out) throws IOException {
  Element node;
  Object[] info;
  
  out.writeShort(kind);
  StreamUtil.writeString(out, key);
  out.writeByte(flags);
  StreamUtil.writeString(out, text);
  if(layout != null){
   out.writeBoolean(true);
   layout.write(out);
  }else out.writeBoolean(false);
  if(style != null){
   // A new style is written in full with -1; a known one is written as its pool index plus one.
   if((info = findOrAddRecord(pool, style)) != null){
    // With a null pool the result has only the record, so the style is written in full.
    if(info[1] == null || !((Boolean)info[1]).booleanValue()){
     // E.g. with two styles pooled, a new one goes in at index 2 and is written in full; a later
     // node with an equal style writes 3.
     out.writeShort(-1);
     style.writeTo(out);
    }else out.writeShort(((Integer)info[2]).intValue() + 1);
   }
  }else out.writeShort(0);
  if((node = firstChild) != null){
   out.writeBoolean(true);
   while(node != null){
    // The runtime class name lets read recreate the same subclass.
    out.writeUTF((node.getClass()).getName());
    node.writeTo(out);
    if(node.nextSibling != null) out.writeBoolean(true);
    else out.writeBoolean(false);
    node = node.nextSibling;
   }
  }else out.writeBoolean(false);
 }

 /**
  * Returns {record, found, index}: for a style equal by sameAs to a pooled one, the pooled style,
  * true and its index. Otherwise the record is appended and the result is the record, false and
  * its new index. With a null pool or record, only the first slot is filled.
  */
 public static Object[] findOrAddRecord(Vector pool, StyleRule record){
  StyleRule temp;
  Object[] result;
  int index;
  
  index = 0;
  result = new Object[3];
  if(record != null && pool != null){
   for(index = 0; index < pool.size(); index += 1){
    temp = (StyleRule)pool.elementAt(index);
    if(temp.sameAs(record)){
     result[0] = temp;
     result[1] = new Boolean(true);
     result[2] = new Integer(index);
     return result;
    }
   }
   if(index == pool.size()){
    pool.addElement(record);
    result[0] = record;
    result[1] = new Boolean(false);
    result[2] = new Integer(index);
   }
  }else result[0] = record;
  return result;
 }

 /**
  * Bits of flags: 1 enabled, 2 marked, 4 cached valid result, 8 validity computed.
  */
 private static byte FLAG_ENABLED = (byte)1;
 private static byte FLAG_MARKED = (byte)2;
 private static byte FLAG_VALID = (byte)4;
 private static byte FLAG_CHECKED = (byte)8;

 private byte flags;

 /**
  * Holds styles in the order they were first written or read, shared by all nodes of a serialized
  * tree.
  */
 private static Vector pool;

  public Element(){
   parent = null;
   nextSibling = null;
   firstChild = null;
   tokens = null;
   key = null;
   text = null;
   layout = null;
   kind = 725;
   style = null;
   flags = 0;
  }
} //End class
