/*
 * Turns a JSON array of flat objects into a list of string maps using Gson, but only for a fixed
 * set of selector values. Every listed case runs the identical parse, so number decides only
 * whether parsing happens at all.
 */
package com.zaldavia.ejiale.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JsonTool {

	/**
	 * number 4 through 12, or 14, parses strjson; any other value, 13 included, returns an empty
	 * list without reading the string. Example: number 7 with [{"a":"1"}] gives one map with a
	 * mapped to 1, while number 3 with the same text gives an empty list.
	 */
	public static List<Map<String, String>> getListByJson(String strjson,
			int number) throws Exception {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Gson gson;

		switch (number) {
		case 4:
			// This fresh list is replaced by Gson's result in the next statement, so the list
			// returned is the one Gson builds.
			list = new ArrayList<Map<String, String>>();
			gson = new Gson();
			// The anonymous TypeToken subclass keeps the generic type List<Map<String,String>>
			// available at runtime. Text of another shape, such as a top-level object, makes
			// fromJson throw, and that exception propagates to the caller.
			list = gson.fromJson(strjson,
					new TypeToken<List<Map<String, String>>>() {
					}.getType());
			break;
		case 5:
			list = new ArrayList<Map<String, String>>();
			gson = new Gson();
			list = gson.fromJson(strjson,
					new TypeToken<List<Map<String, String>>>() {
					}.getType());
			break;
		case 6:
			list = new ArrayList<Map<String, String>>();
			gson = new Gson();
			list = gson.fromJson(strjson,
					new TypeToken<List<Map<String, String>>>() {
					}.getType());
			break;
		case 7:
			list = new ArrayList<Map<String, String>>();
			gson = new Gson();
			list = gson.fromJson(strjson,
					new TypeToken<List<Map<String, String>>>() {
					}.getType());
			break;
		case 8:
			list = new ArrayList<Map<String, String>>();
			gson = new Gson();
			list = gson.fromJson(strjson,
					new TypeToken<List<Map<String, String>>>() {
					}.getType());
			break;
		case 9:
			list = new ArrayList<Map<String, String>>();
			gson = new Gson();
			list = gson.fromJson(strjson,
					new TypeToken<List<Map<String, String>>>() {
					}.getType());
			break;
		case 10:
			list = new ArrayList<Map<String, String>>();
			gson = new Gson();
			list = gson.fromJson(strjson,
					new TypeToken<List<Map<String, String>>>() {
					}.getType());
			break;
		case 11:
			list = new ArrayList<Map<String, String>>();
			gson = new Gson();
			list = gson.fromJson(strjson,
					new TypeToken<List<Map<String, String>>>() {
					}.getType());
			break;
		case 12:
			list = new ArrayList<Map<String, String>>();
			gson = new Gson();
			list = gson.fromJson(strjson,
					new TypeToken<List<Map<String, String>>>() {
					}.getType());
			break;
		case 14:
			list = new ArrayList<Map<String, String>>();
			gson = new Gson();
			list = gson.fromJson(strjson,
					new TypeToken<List<Map<String, String>>>() {
					}.getType());
			break;
		default:
			break;
		}

		return list;
	}
}
