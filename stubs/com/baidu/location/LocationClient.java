/*
 * Stand-in for Baidu LBS's com.baidu.location.LocationClient (the location SDK is served by no registry).
 * This is a stand-in written from the app's callers, not the vendor's code: there is no GPS or
 * network positioning here, so the device is always at one configured place, read from the system
 * properties "stub.location.city" (default "北京市"), "stub.location.lat" (default 39.915) and
 * "stub.location.lng" (default 116.404).
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/** Starts locating: the listeners get the device's place on the main thread. */
	public void start() {
		started = true;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = new BDLocation(
						Double.parseDouble(System.getProperty("stub.location.lat", "39.915")),
						Double.parseDouble(System.getProperty("stub.location.lng", "116.404")),
						option.needAddress ? System.getProperty("stub.location.city", "北京市") : null);
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
