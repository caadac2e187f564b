/*
 * Stand-in for Hyphenate's com.hyphenate.chat.EMGroupManager (the chat SDK is served by no registry).
 * This is a stand-in written from the app's callers, not the vendor's code.
 */
package com.hyphenate.chat;

public class EMGroupManager {

	EMGroupManager() {
	}

	/** The app has no group chats, so there are no groups to load. */
	public void loadAllGroups() {
	}
}
