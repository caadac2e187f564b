/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.Platform (served by no registry).
 * This is a stand-in written from the app's callers, not the vendor's code.
 */
package cn.sharesdk.framework;

/** A share target such as "SinaWeibo" or "TencentWeibo". */
public abstract class Platform {

	public abstract String getName();

	/** What is sent to one platform; the app only rewrites its text. */
	public static class ShareParams {
		private String text;

		public void setText(String text) {
			this.text = text;
		}
	}
}
