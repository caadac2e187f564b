/*
 * Shows a short-duration Toast with the given text on the given Context.
 */
package com.zaldavia.ejiale.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void showToast(Context con,String str){
		
		Toast.makeText(con, str, Toast.LENGTH_SHORT).show();
		
		
	}
}
