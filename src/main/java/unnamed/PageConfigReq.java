/*
 * A JceStruct holding four nested structs under tags 0 to 3, written and read in that order and
 * compared field by field in equals.
 */
package unnamed;

public final class PageConfigReq extends JceStruct {

    public UserBase base;
    
    public SearchRequest layout;
    
    public SearchRequest2 style;
    
    public StaticConfigRequest options;
    
    public PageConfigReq() 
    {
        base = new UserBase();
        layout = new SearchRequest();
        style = new SearchRequest2();
        options = new StaticConfigRequest();
    }

    public final String getStructName() 
    {
        return "MTT.PageConfigReq";
    }

    public final boolean equals(Object obj) 
    {
        PageConfigReq o = (PageConfigReq)obj;
        return 
            base.equals(o.base) &&
            layout.equals(o.layout) &&
            style.equals(o.style) &&
            options.equals(o.options);
    }

    public final void writeTo(DataWriter oos) 
    {
        // Exceptions are printed and not passed on.
        try {
        	
        oos.write(base, 0);
        oos.write(layout, 1);
        oos.write(style, 2);
        oos.write(options, 3);
        	
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Each member is replaced by a fresh instance and then by what the reader returns for its tag,
     * all read as required; on an exception, which is printed, the members after the failing one
     * keep their earlier values.
     */
    public final void readFrom(DataReader ois) 
    {
        try {
        	
        base = new UserBase();
        base = (UserBase)ois.read(base, 0, true);
        layout = new SearchRequest();
        layout = (SearchRequest)ois.read(layout, 1, true);
        style = new SearchRequest2();
        style = (SearchRequest2)ois.read(style, 2, true);
        options = new StaticConfigRequest();
        options = (StaticConfigRequest)ois.read(options, 3, true);
            
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
