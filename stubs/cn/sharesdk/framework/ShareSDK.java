/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (served by no registry).
 * This is a stand-in written from the app's callers, not the vendor's code: no share platform
 * is reachable here, so there is nothing to set up.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
