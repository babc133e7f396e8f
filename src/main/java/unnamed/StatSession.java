/*
 * Holds a label and four counters, written as tagged fields 0 to 4 through DataWriter and read
 * back in the same tag order.
 */
package unnamed;

public final class StatSession extends JceStruct
{
  public String label = "";
  public int startPage = 0;
  public int endPage = 0;
  public int pageCount = 0;
  public int version = 0;

  public final String getStructName()
  {
    return "MTT.STPV";
  }

  public final boolean equals(Object other) {
    StatSession session = (StatSession)other;
    // The label is compared by content. A null label throws here, because equals is called on it.
    return label.equals(session.label) && ValueCompare.intEquals(startPage, session.startPage) && ValueCompare.intEquals(endPage, session.endPage) && ValueCompare.intEquals(pageCount, session.pageCount) && ValueCompare.intEquals(version, session.version);
  }

  public final void writeTo(DataWriter writer)
  {
    try
    {
      writer.writeString(label, 0);
      // writeInt narrows small counts, so a page number such as 12 costs only a header and one
      // byte.
      writer.writeInt(startPage, 1);
      writer.writeInt(endPage, 2);
      writer.writeInt(pageCount, 3);
      writer.writeInt(version, 4);
      return;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void readFrom(DataReader reader)
  {
    try
    {
      // Each field is reset before its read and passed in as the call's second argument. The first
      // four reads pass true, and version passes false.
      label = "";
      label = reader.read(label, 0, true);
      startPage = 0;
      startPage = reader.read(startPage, 1, true);
      endPage = 0;
      endPage = reader.read(endPage, 2, true);
      pageCount = 0;
      pageCount = reader.read(pageCount, 3, true);
      version = 0;
      version = reader.read(version, 4, false);
      return;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
