/*
 * Extends a settings item with a title, a URL and a flag. copy, writeTo and read handle the base
 * state first and then these three fields in the same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TaggedItem extends SettingsItem
{
  public String title = "";
  public String url;
  private boolean enabled3 = false;

  public final Element copy()
  {
    TaggedItem item;
    (item = new TaggedItem()).title = title;
    item.url = url;
    item.enabled3 = enabled3;
    item.assignFrom(this);
    return item;
  }

  public final void writeTo(DataOutputStream stream) throws IOException
  {
    super.writeTo(stream);
    CssParser.writeString(stream, title);
    CssParser.writeString(stream, url);
    // The flag is written after both strings, and read expects exactly that order.
    stream.writeBoolean(enabled3);
  }

  public final void read(DataInputStream stream) throws IOException
  {
    super.read(stream);
    title = CssParser.readString(stream);
    url = CssParser.readString(stream);
    enabled3 = stream.readBoolean();
  }
}
