/*
 * A JCE struct named MTT.URLPV whose three int fields are written and read under tags 0, 1 and 2;
 * equals compares all three.
 */
package unnamed;

public final class UrlPageView extends JceStruct {

    public UrlPageView() {
        pageId = 0;
        refId = 0;
        visitCount = 0;
    }
    public int pageId;
    public int refId;
    public int visitCount;

    public final String getStructName() {
        return "MTT.URLPV";
    }

    public final boolean equals(Object obj) {
        UrlPageView urlpageview = (UrlPageView) obj;
        return ValueCompare.intEquals(pageId, urlpageview.pageId) && ValueCompare.intEquals(refId, urlpageview.refId) && ValueCompare.intEquals(visitCount, urlpageview.visitCount);
    }

    public final void writeTo(DataWriter datawriter) {
        try {
            datawriter.write(pageId, 0);
            datawriter.write(refId, 1);
            datawriter.write(visitCount, 2);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Each field is reset to 0 and that value passed to the reader before its tagged read.
     * Exceptions are printed and swallowed, so a failed read leaves later fields with their old
     * values.
     */
    public final void readFrom(DataReader datareader) {
        try {
            pageId = 0;
            pageId = datareader.read(pageId, 0, true);
            refId = 0;
            refId = datareader.read(refId, 1, true);
            visitCount = 0;
            visitCount = datareader.read(visitCount, 2, true);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
