/*
 * Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (served by no registry).
 * This is a stand-in written from the app's callers, not the vendor's code: no share platform
 * is reachable here, so show() shares nothing and reports the share as cancelled.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

	/** The action code of a share, as passed to the listener. */
	private static final int ACTION_SHARE = 9;

	private String title;
	private String titleUrl;
	private String text;
	private String imageUrl;
	private String url;
	private String comment;
	private String site;
	private String siteUrl;
	private boolean ssoDisabled;
	private ShareContentCustomizeCallback customizeCallback;
	private PlatformActionListener callback;

	public void disableSSOWhenAuthorize() {
		ssoDisabled = true;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.customizeCallback = callback;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	/**
	 * Opens the share. No platform can be chosen here, so nothing is sent and the listener's
	 * onCancel runs on the main thread (with no platform), as when the user closes the share menu.
	 */
	public void show(Context context) {
		final PlatformActionListener listener = callback;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onCancel(null, ACTION_SHARE);
			}
		});
	}
}
