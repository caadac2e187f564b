/*
 * Stand-in for Hyphenate's com.hyphenate.exceptions.HyphenateException (the chat SDK is served by
 * no registry). This is a stand-in written from the app's callers, not the vendor's code.
 */
package com.hyphenate.exceptions;

/** A chat-service call that failed. */
public class HyphenateException extends Exception {

	public HyphenateException(String message) {
		super(message);
	}
}
