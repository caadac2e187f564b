// Backend stand-in (not part of the app): one request to the stand-in server, with its form, query,
// JSON and multipart fields in one map, and the uploaded files by field name.
package server;

import java.util.HashMap;
import java.util.Map;

public class Req {
	public final String path;
	public final Map<String, String> params = new HashMap<String, String>();
	public final Map<String, Upload> files = new HashMap<String, Upload>();

	public static class Upload {
		public final String fileName;
		public final byte[] data;

		public Upload(String fileName, byte[] data) {
			this.fileName = fileName;
			this.data = data;
		}
	}

	public Req(String path) {
		this.path = path;
	}

	/** The parameter, or "" when it is absent. */
	public String get(String key) {
		String v = params.get(key);
		return v == null ? "" : v;
	}

	public int getInt(String key, int def) {
		try {
			return Integer.parseInt(get(key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The caller's user id; "" and "0" stand for a guest. */
	public String uid() {
		return get("u_id");
	}

	public boolean guest() {
		return uid().isEmpty() || "0".equals(uid());
	}
}
