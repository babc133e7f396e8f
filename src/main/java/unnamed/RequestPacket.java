/*
 * JCE structure named com.qq.taf.RequestPacket carrying a version, packet and message types,
 * request id, servant and function names, a byte buffer, a timeout and two tables under tags 1 to
 * 10. writeTo and readFrom walk the fields in the same tag order, and every field is required on
 * read.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

public final class RequestPacket extends JceStruct {


    public short version = 0;

    private byte packetType = 0;

    private int messageType = 0;

    public int requestId = 0;

   	public String servantName = "";

    public String funcName = "";

    public byte[] buffer;

    private int timeout = 0;

    private Hashtable context;

    private Hashtable status;
    
	/**
	 * Reports false for every argument, including this object itself.
	 */
	public final boolean equals(Object obj){
		return false;
	}
	
	/**
	 * Tag numbers here must stay identical to those in readFrom.
	 */
	public final void writeTo(DataWriter writer) throws IOException{
        writer.writeShort(version, 1);
        writer.writeByte(packetType, 2);
        writer.writeInt(messageType, 3);
        writer.writeInt(requestId, 4);
        writer.writeString(servantName, 5);
        writer.writeString(funcName, 6);
        writer.writeByteArray(buffer, 7);
        writer.writeInt(timeout, 8);
        writer.writeHashtable(context, 9);
        writer.writeHashtable(status, 10);
	}
	
	/**
	 * Each field is reset and then replaced by the reader's result; each table passes a one-entry
	 * Hashtable as the template argument to readObject and keeps the returned table. Only
	 * EOFException is declared, so any other read failure surfaces unchecked.
	 */
	public final void readFrom(DataReader reader) throws EOFException{
        version = 0;
        version = reader.readShort(version, 1, true);
        packetType = 0;
        packetType = reader.readByte(packetType, 2, true);
        messageType = 0;
        messageType = reader.readInt(messageType, 3, true);
        requestId = 0;
        requestId = reader.readInt(requestId, 4, true);
        servantName = "";
        servantName = reader.readString(servantName, 5, true);
        funcName = "";
        funcName = reader.readString(funcName, 6, true);
        buffer = new byte[1];
        buffer[0] = 0;
        buffer = reader.readBytes(7, true);
        timeout = 0;
        timeout = reader.readInt(timeout, 8, true);
        context = new Hashtable();
        context.put("", "");
        context = (Hashtable) reader.readObject(context, 9, true);
        status = new Hashtable();
        status.put("", "");
        status = (Hashtable) reader.readObject(status, 10, true);
	}
	
	public final String getStructName() {
        return "com.qq.taf.RequestPacket";
	}
	
}
