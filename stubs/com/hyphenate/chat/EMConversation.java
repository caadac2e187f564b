/*
 * Stand-in for Hyphenate's com.hyphenate.chat.EMConversation (the chat SDK is served by no
 * registry). This is a stand-in written from the app's callers, not the vendor's code.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/** The signed-in user's one-to-one chat with another user. */
public class EMConversation {

	private final String userName;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private String extField = "";

	EMConversation(String userName) {
		this.userName = userName;
	}

	/** The other user's name. */
	public String getUserName() {
		return userName;
	}

	/** Free text the app keeps with the conversation; "" until it sets one. */
	public synchronized String getExtField() {
		return extField;
	}

	public synchronized void setExtField(String extField) {
		this.extField = extField;
	}

	/** The messages, oldest first. */
	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	/** The newest message, or null when there is none. */
	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	synchronized void appendMessage(EMMessage message) {
		messages.add(message);
	}
}
