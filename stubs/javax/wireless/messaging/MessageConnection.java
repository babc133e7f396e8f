/*
 * Stand-in for JSR-120 (Wireless Messaging API): only what the program calls. See the README.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
	/**
	 * JSR-120 also declares receive and a message listener, among others.
	 */
	Message newMessage(String type);

	void send(Message message) throws IOException;
}
