/*
 * Converts a list of maps into a JSON array string, keeping only the named keys in each object.
 */
package com.zaldavia.ejiale.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListToJson {

	/**
	 * 把ArrayList转换成Json对象
	 * 
	 * @param llist
	 *            ArrayList list
	 * @param name
	 *            要写入的 key
	 * @return String
	 */
	public static String toJson(ArrayList<HashMap<String, Object>> llist,
			String... name) {
		// A null or empty list, or no names, returns ""; so does any exception caught below.
		if (llist != null && llist.size() != 0 && name != null
				&& name.length != 0) {
			try {
				JSONArray ko = new JSONArray();
				for (Map<String, Object> map : llist) {
					JSONObject jo = new JSONObject();
					for (String string : name) {
						// org.json's put drops the key when the value is null, so a key missing
						// from a map is absent from that object. Example: [{a=1, b=2}] with name
						// "a" gives [{"a":1}].
						jo.put(string, map.get(string));
					}
					ko.put(jo);
				}
				return ko.toString();
			} catch (Exception e) {

			}
		}
		return "";
	}

}
