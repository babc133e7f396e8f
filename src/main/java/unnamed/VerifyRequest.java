/*
 * Tagged struct wrapping one UserBase under tag 0; both stream methods print and swallow errors,
 * so a failed read leaves body as the fresh UserBase created just before it.
 */
package unnamed;

public final class VerifyRequest extends JceStruct {

	public UserBase body;

	public VerifyRequest() {
		body = new UserBase();
	}

	public final String getStructName() {
		return "MTT.VerifyReq";
	}

	public final boolean equals(Object ob) {
		VerifyRequest other = (VerifyRequest)ob;
		return body.equals(other.body);
	}

	public final void writeTo(DataWriter writer) {
		try
		{
			writer.write(body, 0);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void readFrom(DataReader reader) {
		try
		{
			body = new UserBase();
			body = (UserBase)reader.read(body, 0, true);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
