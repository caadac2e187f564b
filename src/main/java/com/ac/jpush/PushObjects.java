/*
 * String constants naming push message kinds, such as posts, comments, system, shop and
 * translation messages, plus the action value "tiezi".
 */
package com.ac.jpush;

public class PushObjects {
	public final static String ADDTIEZI = "addtiezi";//发表帖子（应该是再刷新列表）	
	public final static String COMMTIEZI = "commtiezi";//帖子评论
	public final static String CLEANMESSAGE = "cleanmessage";//清除信息（用户已查看）
	public final static String SYSTEMMESSAGE = "systemmessage";//系统信息
	public final static String SHOPMESSAGE = "shopmessage";//（买卖信息，用户之间的咨询与回复）
	public final static String TRANSLATEMESSAGE = "translatemessage";//翻译信息中信息（提交，返回等的）
	public final static String PRODUCTS = "products";
	public final static String FINDS = "finds";//发起寻；
	
	public final static String actions = "tiezi";
}
