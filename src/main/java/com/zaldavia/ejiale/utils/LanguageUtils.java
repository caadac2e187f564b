/*
 * Returns the language code of the locale in the context's current resource configuration, such as
 * "en" or "zh".
 */
package com.zaldavia.ejiale.utils;

import android.content.Context;

import java.util.Locale;

public class LanguageUtils {
	public static String getLocalLang(Context con) {
		// 采用当前系统语言
		Locale locale = con.getResources().getConfiguration().locale;
		String language = locale.getLanguage();

		return language;
	}
}
