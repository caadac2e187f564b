/*
 * Drains an InputStream into a byte array in 1 KB chunks.
 */
package com.zaldavia.ejiale.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamTool {

	/**
	 * 把输入流读到结尾，返回全部字节，读完后关闭输入流
	 */
	public static byte[] getBytes(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// Closing in finally releases the stream even when read throws; an empty stream yields
			// an empty array.
			is.close();
		}
		return out.toByteArray();
	}
}
