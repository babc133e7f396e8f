/*
 * Abstract base for structures written to a DataWriter and read from a DataReader; subclasses
 * override getStructName with their own name.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public abstract class JceStruct {
    public JceStruct() {
    }
    
    public String getStructName() {
        return "com.qq.taf.jce.JceStruct";
    }
    
    public abstract void writeTo(DataWriter out) throws IOException;
    
    public abstract void readFrom(DataReader in) throws EOFException;
    
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        return buffer.toString();
    }
}
