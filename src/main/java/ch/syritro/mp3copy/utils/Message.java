/*
 * Carries one progress event from the worker threads to observers. It holds a type code plus
 * either an integer percentage for UPDATE types or a formatted duration string for END types.
 * Codes are grouped by stage: the 0s for the cleaner, the 10s for the indexer and the 20s for the
 * random order and the copy.
 */
package ch.syritro.mp3copy.utils;

public class Message {
	public final static int MESSAGE_TYPE_CLEANER_UPDATE = 0;
	public final static int MESSAGE_TYPE_CLEANER_END = 1;
	public final static int MESSAGE_TYPE_INDEXER_UPDATE = 10;
	public final static int MESSAGE_TYPE_INDEXER_END = 11;
	public final static int MESSAGE_TYPE_RANDOM_UPDATE = 20;
	public final static int MESSAGE_TYPE_RANDOM_END = 21;
	public final static int MESSAGE_TYPE_COPY_UPDATE = 22;
	public final static int MESSAGE_TYPE_COPY_END = 23;
	private int messageType;
	private String stringMessage;
	private int intMessage;

	/**
	 * The string payload stays null here, and the int payload stays 0 when the other constructor
	 * is used.
	 */
	public Message(int messageType, int intMessage) {
		this.intMessage = intMessage;
		this.messageType = messageType;
	}

	public Message(int messageType, String stringMessage) {
		this.messageType = messageType;
		this.stringMessage = stringMessage;
	}

	public int getMessageType() {
		return messageType;
	}

	public String getStringMessage() {
		return stringMessage;
	}

	public int getIntMessage() {
		return intMessage;
	}
}
