/*
 * Stand-in for JSR-120 (Wireless Messaging API), which no registry serves for MicroEmulator:
 * only what the program calls. See org.microemu.cldc.sms.Connection and the README.
 */
package javax.wireless.messaging;

public interface Message {
	/**
	 * JSR-120's Message also has getAddress and getTimestamp.
	 */
	void setAddress(String address);
}
