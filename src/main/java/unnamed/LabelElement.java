/*
 * Element with three extra strings, title, summary and footer. They are written after all base
 * data, children included, and read back in that same order. copy fills them and then takes the
 * base fields through copyFrom.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class LabelElement extends Element {
 public String title, summary, footer;

 public final Element copy(){
  LabelElement other = new LabelElement();
  other.title = title;
  other.summary = summary;
  other.footer = footer;
  other.copyFrom(this);
  return (Element)other;
 }

 public final void writeTo(DataOutputStream out) throws IOException {
  super.writeTo(out);
  StreamUtil.writeString(out, title);
  StreamUtil.writeString(out, summary);
  StreamUtil.writeString(out, footer);
 }

 public final void read(DataInputStream in) throws IOException {
  super.read(in);
  title = StreamUtil.readString(in);
  summary = StreamUtil.readString(in);
  footer = StreamUtil.readString(in);
 }

  public LabelElement(){
   title = null;
   summary = null;
   footer = null;
  }
} //End class
