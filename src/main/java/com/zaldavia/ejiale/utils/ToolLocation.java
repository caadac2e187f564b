package com.zaldavia.ejiale.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位工具类
 * Asks Baidu location for the device's place and hands the fix to the caller on the main thread.
 * Each fix is also stored as userinfo "Latitude"/"Longitude", which the nearby-people list sends.
 */
public class ToolLocation {

	/** 定位成功回调 */
	public interface InterfaceBDLocation {
		void onLocationSuccess(BDLocation location);
	}

	/**
	 * 开始定位
	 * @param context
	 * @param interfaceBDLocation 定位结果回调
	 * @param isOnce true: stop locating after the first fix
	 * @return the running client, which the caller stops when isOnce is false
	 */
	public static LocationClient requestLocation(Context context, final InterfaceBDLocation interfaceBDLocation, final boolean isOnce) {
		final Context appContext = context.getApplicationContext();
		final LocationClient locationClient = new LocationClient(appContext);
		LocationClientOption option = new LocationClientOption();
		// The callers read the city, which only comes with the address.
		option.setIsNeedAddress(true);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null) {
					return;
				}
				if (isOnce) {
					locationClient.stop();
				}
				// 存储经纬度
				SharedPreferences sp = appContext.getSharedPreferences(Constfinal.mysp_userinfo, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(Constfinal.Latitude, String.valueOf(location.getLatitude()));
				editor.putString(Constfinal.Longitude, String.valueOf(location.getLongitude()));
				editor.commit();
				if (interfaceBDLocation != null) {
					interfaceBDLocation.onLocationSuccess(location);
				}
			}
		});
		locationClient.start();
		return locationClient;
	}
}
