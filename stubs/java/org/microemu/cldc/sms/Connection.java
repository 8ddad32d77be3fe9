/*
 * Stand-in for the phone's SMS network: MicroEmulator's Connector opens this class for
 * "sms://" (it comes before the jsr-120 jar's own, which opens nothing). A sent text message
 * is written, address and text, to standard output and appended to the outbox file
 * (system property sms.outbox, default target/sms-outbox.txt).
 */
package org.microemu.cldc.sms;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

	private String address;

	public javax.microedition.io.Connection open(String name) throws IOException {
		Connection connection = new Connection();
		connection.address = name;
		return connection;
	}

	public Message newMessage(String type) {
		return newMessage(type, address);
	}

	public Message newMessage(String type, String to) {
		if (!TEXT_MESSAGE.equals(type)) throw new IllegalArgumentException("only text messages: " + type);
		Text message = new Text();
		message.setAddress(to);
		return message;
	}

	public int numberOfSegments(Message message) {
		return 1;
	}

	public Message receive() throws IOException {
		throw new IOException("this stand-in only sends");
	}

	public void send(Message message) throws IOException {
		if (message.getAddress() == null || !message.getAddress().matches("sms://\\+?\\d+")) {
			throw new IllegalArgumentException("invalid address " + message.getAddress());
		}
		String line = "SMS to " + message.getAddress() + ": " + ((TextMessage) message).getPayloadText();
		System.out.println(line);
		try (FileWriter outbox = new FileWriter(System.getProperty("sms.outbox", "target/sms-outbox.txt"), true)) {
			outbox.write(line + "\n");
		}
	}

	public void setMessageListener(MessageListener listener) {
	}

	public void close() {
	}

	static final class Text implements TextMessage {
		private String address;
		private String text;

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return null;
		}

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}
	}
}
