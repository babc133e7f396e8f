/*
 * Stand-in for the phone's SMS service (JSR-120 is not served for MicroEmulator). MicroEmulator's
 * Connector opens "sms://..." through the class org.microemu.cldc.<scheme>.Connection; this one
 * sends nothing: it records each message it is asked to send, as {number, text}, in SENT, prints
 * it, and refuses to send while REFUSE is set (as a phone without network would; -Dsms.refuse=true
 * sets it from the start, for a run in the emulator).
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
	/** Every message sent, in order: String[] {number, text}. */
	public static final Vector SENT = new Vector();

	/** While true, send() fails. */
	public static boolean REFUSE = Boolean.getBoolean("sms.refuse");

	private String number;

	public javax.microedition.io.Connection open(String name) throws IOException {
		Connection c = new Connection();
		c.number = number(name);
		return c;
	}

	public Message newMessage(String type) {
		// The type is ignored: always a text message, unlike JSR-120, which gives a BinaryMessage
		// for "binary".
		return new Text(number);
	}

	public void send(Message message) throws IOException {
		if (REFUSE) {
			throw new IOException("no network");
		}
		Text t = (Text) message;
		String[] sent = new String[] { t.number, t.text };
		SENT.addElement(sent);
		System.out.println("SMS stand-in: to " + sent[0] + ": " + sent[1]);
	}

	public void close() {
	}

	/** "sms://123" or "sms://123:5000" gives "123". */
	static String number(String address) {
		String n = address.startsWith("sms://") ? address.substring(6) : address;
		int colon = n.indexOf(':');
		return colon < 0 ? n : n.substring(0, colon);
	}

	private static final class Text implements TextMessage {
		String number;
		String text;

		Text(String number) {
			this.number = number;
		}

		public void setAddress(String address) {
			number = number(address);
		}

		public void setPayloadText(String text) {
			this.text = text;
		}
	}
}
