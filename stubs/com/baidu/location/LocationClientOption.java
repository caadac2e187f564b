/*
 * Stand-in for Baidu LBS's com.baidu.location.LocationClientOption (the location SDK is served by no registry).
 * This is a stand-in written from the app's callers, not the vendor's code.
 */
package com.baidu.location;

public class LocationClientOption {

	boolean needAddress;

	/** Whether a fix carries its address (the city); without it getCity() is null. */
	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
