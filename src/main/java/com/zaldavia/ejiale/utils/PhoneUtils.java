/*
 * Checks the device call log to decide whether an outgoing call to a given number ended less than
 * 30 seconds ago. iskoufei runs the query into the shared cursor field and hands the cursor to the
 * Activity to manage. getList then copies each row into a CurserBean, and the loop scans those
 * beans for the number.
 */
package com.zaldavia.ejiale.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import java.util.ArrayList;
import java.util.List;

public class PhoneUtils {
	Cursor cursor;
	String order;
	List<CurserBean> list;
	
	//在拨出电话记录中按时间倒序查找指定号码的最近一次记录，
	//用当前时间减去拨出时间再减去通话时长，得到通话结束至今的秒数，
	//若不足30秒则认为电话刚被拨出过

	
	/**
	 * 指定号码是否在30秒内刚结束一次拨出通话
	 * @param con
	 * @param act
	 * @param phone
	 * @return
	 */
	public boolean iskoufei(Context con,Activity act,String phone) {
		
		if(order==null){order=android.provider.CallLog.Calls.DEFAULT_SORT_ORDER;}
		    //type=1为接电话，type=2为拔电话
		     cursor = con.getContentResolver().query(CallLog.Calls.CONTENT_URI, null,"type=2 and DURATION!=0",null,order);//根据条件取出所有拔出的电话记录
			   act.startManagingCursor(cursor);
 
				 list=getList();//搜索出记录
 
		        for (CurserBean customerInfo : list) {
				// Only the first matching entry is checked; phone must be non-null or equals
				// throws.
				if(phone.equals(customerInfo.getnumber())){//和指定号码进行比较
				// Example: a call placed 100000 ms ago that lasted 80 s gives 100 - 80 = 20, so
				// the method returns true.
				long  time=(System.currentTimeMillis()-customerInfo.getdate())/1000-customerInfo.getduration();//通话结束至今的秒数
		         
				 return time<30;//30秒内
				}			
				}
		        return false;
	}
	
	private  List<CurserBean> getList(){//转list集合
		List<CurserBean> pointList = new ArrayList<CurserBean>();
		// A null cursor or one with no rows yields an empty list, and iskoufei then returns false.
		if (cursor == null || !cursor.moveToFirst()) {
			return pointList;
		}
		 do{
			 CurserBean point = new CurserBean();
				point.setnumber(cursor.getString(cursor.getColumnIndex("number")));
				point.setName(cursor.getString(cursor.getColumnIndex("name")));
				point.setdate(cursor.getLong(cursor.getColumnIndex("date")));//时间
				point.setduration(cursor.getInt(cursor.getColumnIndex("duration")));
				pointList.add(point);
		 }
			while(cursor.moveToNext());
		return pointList;
	}
	
}
