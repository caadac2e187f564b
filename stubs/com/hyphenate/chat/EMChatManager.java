/*
 * Stand-in for Hyphenate's com.hyphenate.chat.EMChatManager (the chat SDK is served by no
 * registry). This is a stand-in written from the app's callers, not the vendor's code: the
 * conversations live on this device, in memory, per user; a message sent is put into the
 * sender's conversation with the receiver and into the receiver's conversation with the sender.
 */
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class EMChatManager {

	private final EMClient client;
	// Per user ("" when nobody is signed in): that user's conversations, by the other user's name.
	private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();

	EMChatManager(EMClient client) {
		this.client = client;
	}

	/** Whose chats are in use: the signed-in user, or "" when nobody is. */
	static String owner(EMClient client) {
		String user = client.getCurrentUser();
		return user == null ? "" : user;
	}

	/** The conversations are kept in memory, so there is nothing to load. */
	public void loadAllConversations() {
	}

	/** The signed-in user's conversations, by the other user's name. */
	public synchronized Map<String, EMConversation> getAllConversations() {
		return new LinkedHashMap<String, EMConversation>(conversationsOf(owner(client)));
	}

	/** The signed-in user's conversation with this user, or null when they have none yet. */
	public synchronized EMConversation getConversation(String username) {
		return conversationsOf(owner(client)).get(username);
	}

	/** Sends the message; the conversations are made when they do not exist yet. */
	public synchronized void sendMessage(EMMessage message) {
		conversation(message.getFrom(), message.getTo()).appendMessage(message);
		if (!"".equals(message.getFrom()) && !message.getFrom().equals(message.getTo())) {
			conversation(message.getTo(), message.getFrom()).appendMessage(message);
		}
	}

	private Map<String, EMConversation> conversationsOf(String user) {
		Map<String, EMConversation> map = conversations.get(user);
		if (map == null) {
			map = new LinkedHashMap<String, EMConversation>();
			conversations.put(user, map);
		}
		return map;
	}

	private EMConversation conversation(String user, String other) {
		Map<String, EMConversation> map = conversationsOf(user);
		EMConversation conversation = map.get(other);
		if (conversation == null) {
			conversation = new EMConversation(other);
			map.put(other, conversation);
		}
		return conversation;
	}
}
