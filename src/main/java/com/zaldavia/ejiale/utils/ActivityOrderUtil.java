/*
 * Keeps a shared static list of activities so all of them can be finished together in one call.
 */
package com.zaldavia.ejiale.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityOrderUtil {
	public static List<Activity> acs=new ArrayList<Activity>();
	public ActivityOrderUtil(){
		
	}
	/**
	 * Calls finish on every activity in the list; the entries stay in the list afterwards.
	 */
	public static void destory(){
		if(ActivityOrderUtil.acs!=null){
			for(Activity act:ActivityOrderUtil.acs){
					act.finish();
			}
		}
	}
}
