/*
 * Stand-in for Ping++'s com.pingplusplus.android.Pingpp (the payment SDK is served by no registry).
 * This is a stand-in written from the app's callers, not the vendor's code: no payment channel
 * is reachable here, so by default every payment answers "cancel" (the user did not pay).
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Pingpp {

	/** The request code the payment result comes back with in onActivityResult (the app's Constfinal has the same value). */
	public static final int REQUEST_CODE_PAYMENT = 10111;

	/**
	 * The "pay_result" the next payments answer: "cancel" (default), "success" or "fail".
	 * Only tests change it, e.g. Pingpp.payResult = "success" to have the order paid.
	 */
	public static String payResult = "cancel";

	/**
	 * Starts paying the charge. The result is delivered, on the main thread, to the activity's
	 * onActivityResult(REQUEST_CODE_PAYMENT, RESULT_OK, data) with the String extras
	 * "pay_result", "error_msg" and "extra_msg", as the SDK's payment screen would return it.
	 */
	public static void createPayment(final Activity activity, String charge) {
		final String result = payResult;
		final Intent data = new Intent();
		data.putExtra("pay_result", result);
		data.putExtra("error_msg", "success".equals(result) ? "" : ("cancel".equals(result) ? "user_cancelled" : "channel_returns_fail"));
		data.putExtra("extra_msg", "");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					// onActivityResult is protected; the activity's own override is the one called.
					Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					method.setAccessible(true);
					method.invoke(activity, REQUEST_CODE_PAYMENT, Activity.RESULT_OK, data);
				} catch (InvocationTargetException e) {
					// An exception of the activity's own handler goes on as it is.
					Throwable cause = e.getCause();
					if (cause instanceof RuntimeException) {
						throw (RuntimeException) cause;
					}
					if (cause instanceof Error) {
						throw (Error) cause;
					}
					throw new RuntimeException(cause);
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
}
