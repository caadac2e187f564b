/*
 * Stand-in for Hyphenate's com.hyphenate.chat.EMMessage (the chat SDK is served by no registry).
 * This is a stand-in written from the app's callers, not the vendor's code: a text message only.
 */
package com.hyphenate.chat;

public class EMMessage {

	private final String from;
	private final String to;
	private final String text;
	private final long msgTime;

	private EMMessage(String from, String to, String text, long msgTime) {
		this.from = from;
		this.to = to;
		this.text = text;
		this.msgTime = msgTime;
	}

	/** A text message from the signed-in user to the given user, to pass to EMChatManager.sendMessage. */
	public static EMMessage createTxtSendMessage(String content, String toChatUsername) {
		return new EMMessage(EMChatManager.owner(EMClient.getInstance()), toChatUsername, content, System.currentTimeMillis());
	}

	/** The sender's user name ("" when it was sent while nobody was signed in). */
	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}

	/** When it was sent, in milliseconds since the epoch. */
	public long getMsgTime() {
		return msgTime;
	}
}
