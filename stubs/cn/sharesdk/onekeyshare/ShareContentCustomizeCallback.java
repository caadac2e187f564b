/*
 * Stand-in for ShareSDK's cn.sharesdk.onekeyshare.ShareContentCustomizeCallback (served by no registry).
 * This is a stand-in written from the app's callers, not the vendor's code.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	/** Called per platform just before sending, to change that platform's parameters. */
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
