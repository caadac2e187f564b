/*
 * Stand-in for Hyphenate's com.hyphenate.chat.EMClient (the chat SDK is served by no registry).
 * This is a stand-in written from the app's callers, not the vendor's code: there is no chat
 * server here, so signing in succeeds for any user, and the chats are kept on this device, in
 * memory (see EMChatManager).
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

public class EMClient {

	private static final EMClient instance = new EMClient();

	private final EMGroupManager groupManager = new EMGroupManager();
	private final EMChatManager chatManager = new EMChatManager(this);
	private final EMContactManager contactManager = new EMContactManager(this);
	// The signed-in chat user, or null.
	private String currentUser;

	private EMClient() {
	}

	public static EMClient getInstance() {
		return instance;
	}

	/** Signs the user in; any user and password is accepted. */
	public void login(String user, String pwd, EMCallBack callback) {
		synchronized (this) {
			currentUser = user;
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** Signs out; the user's chats stay on this device for the next sign-in. */
	public void logout(boolean unbindToken, EMCallBack callback) {
		synchronized (this) {
			currentUser = null;
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** The signed-in user name, or null when nobody is signed in. */
	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public EMGroupManager groupManager() {
		return groupManager;
	}

	public EMChatManager chatManager() {
		return chatManager;
	}

	public EMContactManager contactManager() {
		return contactManager;
	}
}
