/*
 * Stand-in for JPush's cn.jpush.android.api.JPushInterface (the push SDK is served by no registry).
 * This is a stand-in written from the app's callers, not the vendor's code: there is no push
 * server here, so it only keeps the alias and tags it is given and reports success.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

	// The alias and tags last given to setAliasAndTags.
	private static String alias;
	private static Set<String> tags;

	/** Keeps the alias and tags of this device and reports success (code 0) to the callback. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		JPushInterface.tags = tags;
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}

	/** Statistics hook of the SDK; nothing to count here. */
	public static void onResume(Context context) {
	}

	/** Statistics hook of the SDK; nothing to count here. */
	public static void onPause(Context context) {
	}
}
