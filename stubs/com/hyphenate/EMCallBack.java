/*
 * Stand-in for Hyphenate's com.hyphenate.EMCallBack (the chat SDK is served by no registry).
 * This is a stand-in written from the app's callers, not the vendor's code.
 */
package com.hyphenate;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
