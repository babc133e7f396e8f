package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The form node (kind 259). items holds its controls in page order; it is not stored, since
 * XHTMLDocument rebuilds it when the tree is read back.
 */
public final class RequestForm extends Element {
	public String action = null;
	public String method = null;
	public String encoding = null;
	public Vector items = new Vector();

	/**
	 * Only ItemRecord controls get owner set; other elements are listed without a link back to the
	 * form.
	 */
	public final void addItem(Element item) {
		this.items.addElement(item);
		if (item instanceof ItemRecord) {
			((ItemRecord) item).owner = this;
		}
	}

	/**
	 * copy() fills no items itself, so the new form starts with an empty control list.
	 */
	public final Element copy() {
		RequestForm copy = new RequestForm();
		copy.action = this.action;
		copy.method = this.method;
		copy.encoding = this.encoding;
		copy.copyFrom(this);
		return copy;
	}

	/**
	 * Order must match read: base fields, action, method, encoding. items is not written.
	 */
	public final void writeTo(DataOutputStream out) throws IOException {
		super.writeTo(out);
		StreamUtil.writeString(out, this.action);
		StreamUtil.writeString(out, this.method);
		StreamUtil.writeString(out, this.encoding);
	}

	public final void read(DataInputStream in) throws IOException {
		super.read(in);
		this.action = StreamUtil.readString(in);
		this.method = StreamUtil.readString(in);
		this.encoding = StreamUtil.readString(in);
	}
}
