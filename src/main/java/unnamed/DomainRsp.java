/*
 * Carries a list of domains, an int flag and a list of IPs, written and read under tags 0, 1 and 2
 * in that order. writeTo prints and swallows failures. readFrom replaces each field with the
 * reader's result and rethrows any failure as a RuntimeException that holds only its message.
 */
package unnamed;

import java.util.Vector;

public final class DomainRsp extends JceStruct {
	
	public Vector domains = new Vector();
	public int flag = 0;
	public Vector ips = new Vector();
	
	public final String getStructName()
	{
	    return "MTT.DomainRsp";
	}
	
	public final boolean equals(Object o) 
	{
	    DomainRsp domainRsp = (DomainRsp) o;
	    return domains.equals(domainRsp.domains) && ValueCompare.intEquals(flag, domainRsp.flag) && ips.equals(domainRsp.ips);
	}
	
	public final void writeTo(DataWriter dataWriter) 
	{
		try {
			dataWriter.write(this.domains, 0);
			dataWriter.write(this.flag, 1);
			dataWriter.write(this.ips, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void readFrom(DataReader dataReader)
	{
		try {
			this.domains = new Vector();
			this.domains.addElement("");
			this.domains = (Vector) dataReader.read(this.domains, 0, true);
			this.flag = 0;
			this.flag = dataReader.read(this.flag, 1, true);
			this.ips = new Vector();
			this.ips.addElement("");
			// Unlike tags 0 and 1, tag 2 is read with false as the last argument.
			this.ips = (Vector) dataReader.read(this.ips, 2, false);
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}	
}
