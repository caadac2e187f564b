/*
 * Stand-in for Baidu LBS's com.baidu.location.BDLocationListener (the location SDK is served by no registry).
 * This is a stand-in written from the app's callers, not the vendor's code.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
