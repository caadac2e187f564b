// Backend stand-in (not part of the app): the stand-in server's state. Tables of flat rows, kept in
// memory and seeded at start from data.json beside this file; every answer is computed from them.
package server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
	/** Base URL of the pictures and files that the server serves itself. */
	public static final String PIC = "http://shop.example/pic/";

	private static final Map<String, List<Map<String, Object>>> TABLES = new HashMap<String, List<Map<String, Object>>>();
	private static final Map<String, Integer> IDS = new HashMap<String, Integer>();

	public static synchronized void load(Path file) throws Exception {
		try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			Map<String, List<Map<String, Object>>> data = new Gson().fromJson(r,
					new TypeToken<LinkedHashMap<String, List<LinkedHashMap<String, Object>>>>() {
					}.getType());
			TABLES.clear();
			for (Map.Entry<String, List<Map<String, Object>>> e : data.entrySet()) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> row : e.getValue()) {
					Map<String, Object> copy = new LinkedHashMap<String, Object>();
					for (Map.Entry<String, Object> f : row.entrySet()) {
						Object v = f.getValue();
						// numbers in the data file are kept as the strings the app compares and parses
						if (v instanceof Double && (Double) v == Math.rint((Double) v)) {
							v = String.valueOf(((Double) v).longValue());
						} else if (v != null && !(v instanceof String)) {
							v = String.valueOf(v);
						}
						copy.put(f.getKey(), v == null ? null : ((String) v).replace("{PIC}", PIC));
					}
					rows.add(copy);
				}
				TABLES.put(e.getKey(), rows);
			}
		}
	}

	/** The rows of a table, created empty on first use. Callers synchronize on Store.class when writing. */
	public static synchronized List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> t = TABLES.get(name);
		if (t == null) {
			t = new ArrayList<Map<String, Object>>();
			TABLES.put(name, t);
		}
		return t;
	}

	/** The first row whose key holds the value, or null. */
	public static synchronized Map<String, Object> find(String table, String key, String value) {
		for (Map<String, Object> row : table(table)) {
			if (value != null && value.equals(row.get(key))) {
				return row;
			}
		}
		return null;
	}

	/** The rows whose key holds the value, in table order. */
	public static synchronized List<Map<String, Object>> where(String table, String key, String value) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : table(table)) {
			if (value != null && value.equals(row.get(key))) {
				out.add(row);
			}
		}
		return out;
	}

	/** Removes the rows whose keys hold the values; returns how many went. */
	public static synchronized int remove(String table, String... keyValues) {
		int n = 0;
		for (java.util.Iterator<Map<String, Object>> it = table(table).iterator(); it.hasNext();) {
			Map<String, Object> row = it.next();
			boolean match = true;
			for (int i = 0; i < keyValues.length; i += 2) {
				match &= keyValues[i + 1] != null && keyValues[i + 1].equals(row.get(keyValues[i]));
			}
			if (match) {
				it.remove();
				n++;
			}
		}
		return n;
	}

	/** Adds a row, giving it the next free numeric id under idKey; returns the row. */
	public static synchronized Map<String, Object> insert(String table, String idKey, Map<String, Object> row) {
		Integer next = IDS.get(table);
		if (next == null) {
			next = 1;
			for (Map<String, Object> r : table(table)) {
				try {
					next = Math.max(next, Integer.parseInt(String.valueOf(r.get(idKey))) + 1);
				} catch (NumberFormatException e) {
					// ids that are not numbers do not take part
				}
			}
		}
		IDS.put(table, next + 1);
		row.put(idKey, String.valueOf(next));
		table(table).add(row);
		return row;
	}

	public static String str(Map<String, Object> row, String key) {
		Object v = row == null ? null : row.get(key);
		return v == null ? "" : String.valueOf(v);
	}

	/** A shallow copy of a row, so an answer can add keys without changing the state. */
	public static Map<String, Object> copy(Map<String, Object> row) {
		return new LinkedHashMap<String, Object>(row);
	}

	/** {"state":"true","res":res} */
	public static Map<String, Object> ok(Object res) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("state", "true");
		m.put("res", res);
		return m;
	}

	/** {"state":"true","res":{"Listdates":[the page of rows]}} */
	public static Map<String, Object> page(Req req, List<Map<String, Object>> rows) {
		Map<String, Object> res = new LinkedHashMap<String, Object>();
		res.put("Listdates", pageOf(req, rows));
		return ok(res);
	}

	/** The page that pageCurrent (from 1) and pageSize ask for; all rows when no pageSize is given. */
	public static List<Map<String, Object>> pageOf(Req req, List<Map<String, Object>> rows) {
		int size = req.getInt("pageSize", 0);
		if (size <= 0) {
			return new ArrayList<Map<String, Object>>(rows);
		}
		int from = (Math.max(req.getInt("pageCurrent", 1), 1) - 1) * size;
		return new ArrayList<Map<String, Object>>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
	}
}
