/*
 * An hour and minute pair named MTT.STTime, written under tags 0 and 1 and read back from the same
 * tags as required fields.
 */
package unnamed;

public final class TimeRecord extends JceStruct {
    public int hour = 0;
    public int minute = 0;

    public final String getStructName() {
        return "MTT.STTime";
    }  

    /**
     * Expects another TimeRecord and compares both fields.
     */
    public final boolean equals(Object structV) {
        TimeRecord sTTime = (TimeRecord) structV;
        return (ValueCompare.intEquals(hour, sTTime.hour) && ValueCompare.intEquals(minute, sTTime.minute));
    } 

    public final void writeTo(DataWriter oos) {
        try {
            oos.write(hour, 0);  
            oos.write(minute, 1);  
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each field is reset to 0 before it is read, so a read error leaves the failing field at 0
     * and later fields unchanged; the error is only printed.
     */
    public final void readFrom(DataReader jceInputStream) {
        try {
            hour = 0;
            hour = jceInputStream.read(hour, 0, true);  
            minute = 0;
            minute = jceInputStream.read(minute, 1, true);  
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
