/*
 * Throttles taps by comparing each call's time with the previous call's time: it returns 0 when
 * more than 500 ms have passed and 1 otherwise.
 */
package com.zaldavia.ejiale.utils;

//防止用户一次性点击多次耗费资源问题
public class ClickOncetime {
	// 两次点击按钮之间的点击间隔不能少于500毫秒
	private static final int MIN_CLICK_DELAY_TIME =500;// 0.5秒
	private static long lastClickTime =0;
	static int biaoji =0;
	
	public final static long INTERVAL =500;//0.5秒  
    public static int filter() {  
        long time = System.currentTimeMillis();//获取系统时间毫秒;  
        if(time - lastClickTime  > MIN_CLICK_DELAY_TIME){//点击事件间隔大于0.5秒  
        	lastClickTime = time;//更新最后一次点击的时间  
            biaoji =0;           
        }else{//点击事件间隔不大于0.5秒  
        	// The time is updated on a rejected call too, so calls at 1000, 1300 and 1900 ms
        	// return 0, 1 and 0: each call is measured from the call just before it.
        	lastClickTime = time;//更新最后一次点击的时间  
            biaoji =1;
        }  
        return biaoji;  
    }  
}
