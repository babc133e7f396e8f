/*
 * A serializable search record named "MTT.SearchInfo", with five strings and a page number.
 * writeTo writes each field under a fixed tag from 0 to 5, and readFrom reads the same tags back,
 * so the tag numbers must match between the two. Both print and swallow exceptions, leaving any
 * fields already handled in place.
 */
package unnamed;

public final class SearchInfo extends JceStruct
{

    public SearchInfo()
    {
        title = "";
        url = "";
        query = "";
        engine = "";
        region = "";
        page = 0;
    }

    public final String getStructName()
    {
        return "MTT.SearchInfo";
    }

    public final boolean equals(Object obj)
    {
        SearchInfo se = (SearchInfo)obj;
        // Compares all six fields.
        return title.equals(se.title) && url.equals(se.url) && query.equals(se.query) && engine.equals(se.engine) && region.equals(se.region) && ValueCompare.intEquals(page, se.page);
    }

    public final void writeTo(DataWriter writer)
    {
        try
        {
            writer.writeString(title, 0);
            writer.writeString(url, 1);
            writer.writeString(query, 2);
            writer.writeString(engine, 3);
            writer.writeString(region, 4);
            writer.writeInt(page, 5);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void readFrom(DataReader reader)
    {
        try
        {
            title = "";
            // Each field is reset to its default before reading, and that default is passed in.
            // The strings are read with true as the third argument, and page with false.
            title = reader.readString(title, 0, true);
            url = "";
            url = reader.readString(url, 1, true);
            query = "";
            query = reader.readString(query, 2, true);
            engine = "";
            engine = reader.readString(engine, 3, true);
            region = "";
            region = reader.readString(region, 4, true);
            page = 0;
            page = reader.readInt(page, 5, false);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private String title;
    public String url;
    public String query;
    private String engine;
    private String region;
    private int page;
}
