/*
 * Stand-in for JPush's cn.jpush.android.api.TagAliasCallback (the push SDK is served by no registry).
 * This is a stand-in written from the app's callers, not the vendor's code.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	/** code 0 is success; the callers retry after 60 s on 6002 (timeout). */
	void gotResult(int code, String alias, Set<String> tags);
}
