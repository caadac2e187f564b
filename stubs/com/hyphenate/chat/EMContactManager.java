/*
 * Stand-in for Hyphenate's com.hyphenate.chat.EMContactManager (the chat SDK is served by no
 * registry). This is a stand-in written from the app's callers, not the vendor's code: friend
 * requests and blocked users are kept on this device, in memory, per signed-in user.
 */
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EMContactManager {

	private final EMClient client;
	// Per signed-in user ("" when nobody is): the users asked to be friends, with the request text.
	private final Map<String, Map<String, String>> requests = new HashMap<String, Map<String, String>>();
	// Per signed-in user: the blocked users.
	private final Map<String, Set<String>> blackList = new HashMap<String, Set<String>>();

	EMContactManager(EMClient client) {
		this.client = client;
	}

	/** Asks the user to be a friend. Throws when the user name is empty. */
	public synchronized void addContact(String user, String reason) throws HyphenateException {
		checkUserName(user);
		String owner = EMChatManager.owner(client);
		if (!requests.containsKey(owner)) {
			requests.put(owner, new HashMap<String, String>());
		}
		requests.get(owner).put(user, reason);
	}

	/** Blocks the user. Throws when the user name is empty. */
	public synchronized void addUserToBlackList(String user, boolean both) throws HyphenateException {
		checkUserName(user);
		String owner = EMChatManager.owner(client);
		if (!blackList.containsKey(owner)) {
			blackList.put(owner, new HashSet<String>());
		}
		blackList.get(owner).add(user);
	}

	private static void checkUserName(String user) throws HyphenateException {
		if (user == null || user.trim().length() == 0 || "null".equals(user)) {
			throw new HyphenateException("invalid user name: " + user);
		}
	}
}
