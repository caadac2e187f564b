/*
 * Sends form-encoded POST requests with an 8-second connect timeout and an 8-second read timeout,
 * and returns the response body as UTF-8 text, or an empty string when the status isn't 200.
 * sendPost also attaches session and user fields from the application's login helper, and logs the
 * user out when the reply's res field is 4000. sendPosting sends an empty body, adds no fields and
 * swallows every error.
 */
package com.zaldavia.ejiale.utils;

import android.widget.Toast;

import com.zaldavia.ejiale.MyApplication;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class ConnectWeb {

	/**
	 * Synchronized on the class, so concurrent callers send one at a time. key and value are
	 * paired by index, so value needs at least key.length entries.
	 */
	public synchronized static String sendPost(String url, String[] key,
			String[] value) {
		String result = "";
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		int num = key.length;
		// Set when the caller already supplies u_id, so that the login helper's id isn't added a
		// second time.
		boolean hasuid=false;
		for (int i = 0; i < num; i++) {
			if(!"u_name".equals(key[i])){
				if("u_id".equals(key[i])){
				   hasuid=true;
				}
			}
			params.add(new BasicNameValuePair(key[i], value[i]));
		}
		// The stored session id plus a fixed suffix goes through MD5.MD5; the result is saved back
		// through saveSessionid and also sent as the sessionid field.
		String ee=MD5.MD5(MyApplication.instance.mLoginUtils.getSessionID()+"YOUR_SESSION_SALT");
		MyApplication.instance.mLoginUtils.saveSessionid(ee);
		params.add(new BasicNameValuePair("sessionid", ee));
		if (!hasuid) {
			params.add(new BasicNameValuePair(Constfinal.UserID,
					MyApplication.instance.mLoginUtils.getUserid()));
		}
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpClient client = new DefaultHttpClient();
			HttpParams httpParams = client.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 8000);
			HttpConnectionParams.setSoTimeout(httpParams, 8000);
			HttpResponse httpResponse;
			httpResponse = client.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				byte[] results = StreamTool.getBytes(httpResponse.getEntity()
						.getContent());
				result = new String(results, "UTF-8");
				
				// Only bodies containing "res" are parsed as JSON. A body that isn't a JSON object
				// throws, the catch below takes it, and the raw text that was already read is
				// still returned.
				if (result != null && result.contains("res")) {
					JSONObject jo = new JSONObject(result);
					if ("4000".equals(jo.getString("res"))) {
						
						Toast.makeText(
								MyApplication.getInstance().getBaseContext(),
								"账户信息异常，请重新登录", 300).show();
						MyApplication.instance.mLoginUtils.exitLogin();
					}
				}
			}

		} catch (Exception e) {
			// Any failure, in the network or in parsing, leaves result at its last value: "" if
			// the body was never read.
			e.printStackTrace();
		}
		return result;
	}

	public static String sendPosting(String url) {
		String result = "";
		HttpPost httpPost = new HttpPost(url);
		try {
			HttpClient client = new DefaultHttpClient();
			HttpParams httpParams = client.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 8000);
			HttpConnectionParams.setSoTimeout(httpParams, 8000);
			HttpResponse httpResponse = client.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				InputStream is = httpResponse.getEntity().getContent();
				byte[] results = StreamTool.getBytes(is);
				result = new String(results, "UTF-8");
				
			}
		} catch (Exception e) {
		}
		// Errors are dropped, so callers see "" both for failures and for replies whose status
		// isn't 200.
		return result;
	}
}
