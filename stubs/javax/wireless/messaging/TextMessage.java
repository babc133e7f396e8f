/*
 * Stand-in for JSR-120 (Wireless Messaging API): only what the program calls. See the README.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
	/**
	 * JSR-120's TextMessage also has getPayloadText.
	 */
	void setPayloadText(String text);
}
