/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as lowercase hex.
 */
package com.zaldavia.ejiale.utils;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * MD5加密，返回32位小写十六进制字符串
	 * （与 LoginActivity、ForgetPasswordActivity 中的 MD5 方法结果相同）
	 * @param sourceStr
	 * @return 出错时返回 null
	 */
	public static String MD5(String sourceStr) {
		String result = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(sourceStr.getBytes("UTF-8"));
			byte b[] = md.digest();
			int i;
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				// Bytes are signed: -1 becomes 255, which is "ff", and 10 gets a leading zero as
				// "0a", which keeps 32 characters.
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			//32位加密
			result = buf.toString();
		} catch (Exception e) {
			// A null input fails in getBytes and also ends here.
			e.printStackTrace();
			return null;
		}
		return result;
	}
}
