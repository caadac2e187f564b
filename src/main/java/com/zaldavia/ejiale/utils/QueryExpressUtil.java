/*
 * Fetches the tracking history for a parcel and opens LogisticsQueryActivity to show it.
 * queryExpressForNumber builds the request URL from the carrier code and parcel number. A number
 * shorter than three characters gets a toast instead of a request. Otherwise a new thread posts
 * the request, parses the JSON reply into ExpressInfo items and starts the activity with them,
 * plus the original name, number and code as extras.
 */
package com.zaldavia.ejiale.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.ac.heipa.mime.LogisticsQueryActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryExpressUtil {
	
	/**
	 * Static field, rebuilt on each call; the background thread reads a copy taken at call time.
	 */
	static String url;
	public static void queryExpressForNumber(final String number,final String name,
			final String code,final Context context){
		
		// The URL is built before the length check, so it changes even when no request is sent;
		// for example, code "SF" with number "12345" gives witch=SF&lognums=12345.
		url = "http://api.example/app/orders/getLogistics?witch=";
		url += code;
		url += "&lognums=";
		url += number;
		if (number == null || "".equals(number) || number.length()<3) {
			Toast.makeText(context, "暂无物流信息", Toast.LENGTH_LONG).show();
		}else {
		final String requestUrl = url;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String res = ConnectWeb.sendPost(requestUrl, new String[]{""}, new String[]{""});
				try {
					JSONObject all = new JSONObject(res);
					// A State of "0" ends the thread without feedback; any other value requires a
					// Traces array, or a JSONException is printed.
					if (all.getString("State").equals("0")) {
					} else {
						JSONArray jsonArray = all.getJSONArray("Traces");
						int length = jsonArray.length(); 
						Log.v("tag", "长度是"+ length); 
						Intent intent = new Intent(context,LogisticsQueryActivity.class);
						ArrayList<ExpressInfo> infoList=new ArrayList<ExpressInfo>();
						for (int i = 0; i < length; i++) {
							ExpressInfo expressInfo = new ExpressInfo();
							String time = jsonArray.getJSONObject(i).getString("AcceptTime");
							// This String shadows the captured Context only inside the loop;
							// startActivity below uses the Context again.
							String context = jsonArray.getJSONObject(i).getString("AcceptStation");
							expressInfo.time = time;
							expressInfo.context = context;
							infoList.add(expressInfo);
						}
						Bundle bundle=new Bundle();
						bundle.putParcelableArrayList("infos", infoList);
						intent.putExtras(bundle);
						intent.putExtra("name", name);
						intent.putExtra("number", number);
						intent.putExtra("code", code);
						context.startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
		}
	}

}
