/*
 * Stand-in for Baidu LBS's com.baidu.location.BDLocation (the location SDK is served by no registry).
 * This is a stand-in written from the app's callers, not the vendor's code.
 */
package com.baidu.location;

/** One location fix. */
public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final String city;

	BDLocation(double latitude, double longitude, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The city name, e.g. "北京市"; null when the address was not asked for. */
	public String getCity() {
		return city;
	}
}
