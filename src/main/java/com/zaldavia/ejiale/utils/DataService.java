/*
 * Posts form-encoded parameters to the service base address and pulls a text payload out of an XML
 * reply. All three methods follow the same sequence: build a new HttpClient with a 5-second
 * connect timeout and a 2-second read timeout, turn the map into form fields, post, parse a 200
 * reply with a DOM parser, and return the text of the first "string" element. They differ only in
 * the URL (the caller's path, the user service path plus a method name, or the fixed image path)
 * and in the fields of the error text built for other status codes. Each call shuts down its own
 * client's connection manager at the end, so no connection is reused between calls.
 */
package com.zaldavia.ejiale.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DataService {
	/**
	 * Connection timeout in milliseconds, applied to every request built here.
	 */
	private static final int REQUEST_TIMEOUT = 5 * 1000;// 设置请求超时5秒钟
	/**
	 * Read timeout in milliseconds: the longest wait allowed for data once connected.
	 */
	private static final int SO_TIMEOUT = 2 * 1000; // 设置等待数据超时时间2秒钟

	/**
	 * Posts to WEISPORT_SERVICE_URL plus servletURL exactly as given. For a status other than 200
	 * it returns an error string with state false instead of throwing.
	 */
	public static String sendDataByPosts(Context context, String servletURL,
			Map<String, String> maps) throws Exception {
		// 参数传到后台
		String res = null;
		HttpClient client = null;
		try {
			// 请求超时
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, REQUEST_TIMEOUT);
			// 读取超时
			HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
			client = new DefaultHttpClient(params);

			if (client != null) {
				HttpPost httppost = new HttpPost(
						Constfinal.WEISPORT_SERVICE_URL + servletURL);
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				// A null map sends an empty form body. Field order follows the map's key iteration
				// order.
				if (maps != null) {
					Set<String> keys = maps.keySet();
					for (Iterator<String> its = keys.iterator(); its.hasNext();) {
						String key = its.next();
						parameters.add(new BasicNameValuePair(key, maps
								.get(key)));

					}
				}

				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						parameters, "utf-8");
				httppost.setEntity(entity);
				HttpResponse ressponse = client.execute(httppost);
				int code = ressponse.getStatusLine().getStatusCode();
				if (code == 200) {
					InputStream is = ressponse.getEntity().getContent();

					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					// 不展开实体引用
					factory.setExpandEntityReferences(false);
					DocumentBuilder builder = null;
					try {
						builder = factory.newDocumentBuilder();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
					Document doc = null;
					try {
						doc = builder.parse(is);
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// 获得xml中的数据（也就是我们后台整合的json）
					NodeList nl = doc.getElementsByTagName("string");
					res = nl.item(0).getFirstChild().getNodeValue().toString();
				} else {
					res = "{\"state\":false" + "," + "\"" + "网络异常，错误代码："
							+ String.valueOf(code) + "\"" + "}";
					// Thrown only to reach the catch below; because res is already set there, the
					// exception is swallowed and the error text is returned.
					throw new IllegalStateException("服务器状态异常");
				}
			}
		} catch (Exception e) {
			// An exception raised before res is assigned (connection, timeout or parse) reaches
			// the caller; one raised after res is assigned is swallowed.
			if (res == null)
				throw e;
		} finally {
			// Runs on every path, rethrows included, and releases the connections held by this
			// call's client.
			if (client != null)
				client.getConnectionManager().shutdown();
		}
		return res;
	}
	
	/**
	 * Same steps as sendDataByPosts, but posts to WEISPORT_SERVICE_URL, then _USERPATH, then
	 * servletURL, and its error text uses the Result and Msg fields.
	 */
	public static String sendDataByPost(Context context, String servletURL,
			Map<String, String> maps) throws Exception {
		// 参数传到后台
		String res = null;
		HttpClient client = null;
		try {
			// 请求超时
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, REQUEST_TIMEOUT);
			// 读取超时
			HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
			client = new DefaultHttpClient(params);

			if (client != null) {
				HttpPost httppost = new HttpPost(
						Constfinal.WEISPORT_SERVICE_URL
								+ Constfinal._USERPATH + servletURL);
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				
				if (maps != null) {
					Set<String> keys = maps.keySet();
					for (Iterator<String> its = keys.iterator(); its.hasNext();) {
						String key = its.next();
						parameters.add(new BasicNameValuePair(key, maps
								.get(key)));
					}
				}

				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						parameters, "utf-8");
				httppost.setEntity(entity);
				HttpResponse ressponse = client.execute(httppost);
				int code = ressponse.getStatusLine().getStatusCode();
				
				if (code == 200) {
					InputStream is = ressponse.getEntity().getContent();

					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					// 不展开实体引用
					factory.setExpandEntityReferences(false);
					DocumentBuilder builder = null;
					try {
						builder = factory.newDocumentBuilder();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
					
					Document doc = null;
					try {
						doc = builder.parse(is);
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// 获得xml中的数据（也就是我们后台整合的json）
					NodeList nl = doc.getElementsByTagName("string");
					res = nl.item(0).getFirstChild().getNodeValue().toString();
				} else {
					// Example: a 500 reply yields {"Result":0,"Msg":"网络异常，错误代码：500"}, which is
					// returned to the caller instead of an exception.
					res = "{\"Result\":0"
							+ "," + "\"" + "Msg\":" + "\"" + "网络异常，错误代码："
							+ String.valueOf(code) + "\"" + "}";
					throw new IllegalStateException("服务器状态异常");
				}
			}
		} catch (Exception e) {
			if (res == null)
				throw e;
		} finally {
			if (client != null)
				client.getConnectionManager().shutdown();
		}
		return res;
	}
	
	//单独提供图片使用
	public static String sendImageByPost(Context context,Map<String, String> maps) throws Exception {
		// 参数传到后台
		String res = null;
		HttpClient client = null;
		try {
			// 请求超时
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, REQUEST_TIMEOUT);
			// 读取超时
			HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
			client = new DefaultHttpClient(params);

			if (client != null) {
				// Image requests go only to WEISPORT_SERVICE_URL plus _IMAGEPATH, with no caller
				// path, so everything the server needs travels in the map's fields. Errors come
				// back as Result/Msg text, as in sendDataByPost.
				HttpPost httppost = new HttpPost(
						Constfinal.WEISPORT_SERVICE_URL
								+ Constfinal._IMAGEPATH);
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				
				if (maps != null) {
					Set<String> keys = maps.keySet();
					for (Iterator<String> its = keys.iterator(); its.hasNext();) {
						String key = its.next();
						parameters.add(new BasicNameValuePair(key, maps
								.get(key)));
					}
				}

				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						parameters, "utf-8");
				httppost.setEntity(entity);
				HttpResponse ressponse = client.execute(httppost);
				int code = ressponse.getStatusLine().getStatusCode();
				
				if (code == 200) {
					InputStream is = ressponse.getEntity().getContent();

					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					// 不展开实体引用
					factory.setExpandEntityReferences(false);
					DocumentBuilder builder = null;
					try {
						builder = factory.newDocumentBuilder();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
					Document doc = null;
					try {
						doc = builder.parse(is);
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// 获得xml中的数据（也就是我们后台整合的json）
					NodeList nl = doc.getElementsByTagName("string");
					res = nl.item(0).getFirstChild().getNodeValue().toString();
				} else {
					res = "{\"Result\":0"
							+ "," + "\"" + "Msg\":" + "\"" + "网络异常，错误代码："
							+ String.valueOf(code) + "\"" + "}";
					throw new IllegalStateException("服务器状态异常");
				}
			}
		} catch (Exception e) {
			if (res == null)
				throw e;
		} finally {
			if (client != null)
				client.getConnectionManager().shutdown();
		}
		return res;
	}
}
