/*
 * Adds one string to the base Element state. Copying, writing and reading each handle the base
 * part first and then the string, so the stream order is base fields, then text11.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class BodyElement extends Element
{
  public String text11 = null;

  public final Element copy()
  {
    BodyElement copy = new BodyElement();
    Element element = copy;
    copy.text11 = text11;
    element.copyFrom(this);
    return copy;
  }

  public final void writeTo(DataOutputStream stream) throws IOException
  {
    super.writeTo(stream);
    // Must stay in step with read, which takes the string back only after the base fields.
    CssParser.writeString(stream, text11);
  }

  public final void read(DataInputStream stream) throws IOException
  {
    super.read(stream);
    text11 = CssParser.readString(stream);
  }
}
