/*
 * Holds eight plugin settings (ints, strings and two flags) and reads and writes them through
 * DataReader and DataWriter under tags 0 to 7 in field order. equals compares every field, and any
 * exception during reading or writing is printed and swallowed.
 */
package unnamed;

public final class PluginInfo extends JceStruct {
    private int version;
    private String name;
    private int width;
    private int height;
    private String author;
    private int priority;
    private boolean enabled;
    private boolean visible;

    /**
     * Both flags start true here, while readFrom resets them to false before reading, so a failed
     * read can leave different values than a fresh object has.
     */
    public PluginInfo() {
        this.version = 0;
        this.name = "";
        this.width = 0;
        this.height = 0;
        this.author = "";
        this.priority = 0;
        this.enabled = true;
        this.visible = true;
    }

    public final String getStructName() { return "MTT.PluginInfo"; }

    public final boolean equals(Object obj) {
        PluginInfo o = (PluginInfo) obj;
        return ValueCompare.intEquals(this.version, o.version) 
                && this.name.equals(o.name) 
                && ValueCompare.intEquals(this.width, o.width) 
                && ValueCompare.intEquals(this.height, o.height)
                && this.author.equals(o.author) 
                && ValueCompare.intEquals(this.priority, o.priority) 
                && ValueCompare.boolEquals(this.enabled, o.enabled)
                && ValueCompare.boolEquals(this.visible, o.visible);
    }

    /**
     * Each field is reset and then replaced with the value read under its tag; if a read throws,
     * earlier fields keep their new values, the failing one keeps its reset value and later ones
     * keep what they had. For example, a failure at tag 6 leaves enabled false but visible still
     * true from the constructor.
     */
    public final void readFrom(DataReader paramDataReader) {
        try {
            version = 0;
            version = paramDataReader.readInt(version, 0, true);
            name = "";
            name = paramDataReader.readString(name, 1, true); 
            width = 0;
            width = paramDataReader.readInt(width, 2, true);
            height = 0;
            height = paramDataReader.readInt(height, 3, true);
            author = "";
            author = paramDataReader.readString(author, 4, true); 
            priority = 0;
            priority = paramDataReader.readInt(priority, 5, true);            
            enabled = false;
            enabled = paramDataReader.readBoolean(6, true);
            visible = false;
            visible = paramDataReader.readBoolean(7, true);                        
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    public final void writeTo(DataWriter paramDataWriter) {
        try {
            paramDataWriter.writeInt(version, 0);
            paramDataWriter.writeString(name, 1);
            paramDataWriter.writeInt(width, 2);
            paramDataWriter.writeInt(height, 3);
            paramDataWriter.writeString(author, 4);
            paramDataWriter.writeInt(priority, 5);  
            paramDataWriter.writeBoolean(enabled, 6);
            paramDataWriter.writeBoolean(visible, 7);          
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }
}
