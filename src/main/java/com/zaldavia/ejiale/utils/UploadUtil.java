/*
 * Sends one file as the single part named "file" of a multipart/form-data POST and returns the
 * response body as a UTF-8 string. The body is written by hand: an opening boundary line, the part
 * headers, a blank line, the raw file bytes, then the closing boundary. A missing file, a non-200
 * status, an empty body or any exception each comes back as null, and an opened connection is
 * disconnected in every case.
 */
package com.zaldavia.ejiale.utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

/**
 * 图片上传：以 multipart/form-data 方式 POST 一个文件
 */
public class UploadUtil {

	private static final int TIME_OUT = 8000;// 超时时间
	private static final String CHARSET = "UTF-8";
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";

	/**
	 * 上传文件到服务器（在子线程调用）
	 * @param file 要上传的文件
	 * @param requestUrl 上传地址
	 * @return 服务器返回的内容（JSON，"res" 为保存后的图片路径），失败返回 null
	 */
	public static String uploadFile(File file, String requestUrl) {
		if (file == null || !file.exists() || requestUrl == null) {
			return null;
		}
		// A random UUID as the boundary makes it unlikely that the marker appears inside the file
		// bytes.
		String boundary = UUID.randomUUID().toString();// 边界标识
		HttpURLConnection conn = null;
		try {
			URL url = new URL(requestUrl);
			conn = (HttpURLConnection) url.openConnection();
			// The 8000 ms limit applies separately to connecting and to reading.
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("Connection", "keep-alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			// Guessed from the file name, so "head.png" gives image/png; unknown extensions fall
			// back to application/octet-stream.
			String contentType = URLConnection.guessContentTypeFromName(file.getName());
			if (contentType == null) {
				contentType = "application/octet-stream";
			}
			StringBuffer sb = new StringBuffer();
			sb.append(PREFIX).append(boundary).append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"")
					.append(file.getName()).append("\"").append(LINE_END);
			sb.append("Content-Type: ").append(contentType).append(LINE_END);
			sb.append(LINE_END);

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.write(sb.toString().getBytes(CHARSET));
			InputStream is = new FileInputStream(file);
			try {
				byte[] bytes = new byte[1024];
				int len;
				while ((len = is.read(bytes)) != -1) {
					dos.write(bytes, 0, len);
				}
			} finally {
				is.close();
			}
			// The CRLF ends the file data, and the boundary with a trailing "--" closes the body,
			// as in "\r\n--<uuid>--\r\n".
			dos.write(LINE_END.getBytes(CHARSET));
			dos.write((PREFIX + boundary + PREFIX + LINE_END).getBytes(CHARSET));
			dos.flush();
			dos.close();

			// 响应码200表示成功，读取返回内容
			if (conn.getResponseCode() == 200) {
				// The body is decoded as UTF-8; an empty body falls through to null just like an
				// error.
				String result = new String(StreamTool.getBytes(conn.getInputStream()), CHARSET);
				if (!"".equals(result)) {
					return result;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}
}
