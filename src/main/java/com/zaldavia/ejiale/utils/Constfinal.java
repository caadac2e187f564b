/*
 * Holds the app's shared constants: request parameter names, shared-preferences keys, payment
 * channel names and request code, and the server base address and path pieces that DataService
 * joins into request URLs.
 */
package com.zaldavia.ejiale.utils;

public class Constfinal {

	public static final int REQUEST_CODE_PAYMENT = 10111;
	public static final String URL = "http://service.example/app/pings/createCharge"; // 服务器获取charge的url
	public static final String CHANNEL_WEIXIN = "weixin";
	public static final String CHANNEL_ALIPAY = "alipay";

	public static final String HX_KF = "support10000";
	
	public static final String Intent = "Intent";
	public static final String MY_USER = "user";
	public static final String mysp_userinfo = "userinfo";
	public static final String mysp_push = "mysp_push";
	/**
	 * The key that ConnectWeb.sendPost looks for among the caller's parameters; when it is
	 * missing, sendPost appends it with the logged-in user's id.
	 */
	public static final String UserID = "u_id";
	
	/**
	 * Has the same value as UserSessionID below, so both names read and write the same entry.
	 */
	public static final String UserSessionId = "usersessionid";
	public static final String UserLogin = "userlogin";
	public static final String CityID = "city_id";//联网请求定位参数
	
	public static final String Upsw = "u_psw";
	public static final String Uhomepage = "u_homepage";
	public static final String Umoney = "u_money";
	public static final String Ujifen = "u_jifen";
	public static final String UQQ = "u_qq";
	public static final String Usex = "u_sex";
	public static final String Ulevel = "u_level";
	public static final String Udate = "u_date";
	public static final String Uage = "u_age";
	public static final String Utel = "u_tel";
	public static final String Upic = "u_pic";
	public static final String UserName = "u_name";
	public static final String Uemail = "u_email";
	public static final String Ucity = "u_city";
	public static final String Ubrithday = "u_birthday";
	public static final String Uyears = "u_years";
	public static final String Umous = "u_mous";
	public static final String To_Upic = "to_upic";
	public static final String To_Uname = "to_uname";
	public static final String Uheigh = "u_heigh";
	public static final String Uweight = "u_weight";
	public static final String Uhob = "u_goodat_sport";
	// 查找运动伙伴
	public static final String Latitude = "Latitude";
	public static final String Longitude = "Longitude";
	public static final String Find_first_res ="Find_first_res";
	public static final String Find_second_res ="Find_second_res";
	public static final String Find_third_res ="Find_third_res";
	public static final String Find_forth_res ="Find_forth_res";
	public static final String Find_fifth_res ="Find_fifth_res";
	public static final String Find_sixth_res ="Find_sixth_res";
	
	/**
	 * Appended directly to WEISPORT_SERVICE_URL by DataService.sendImageByPost, with no method
	 * name after it.
	 */
	public static final String _IMAGEPATH = "/content/Do.aspx";// 查看图片接口路径部份
	/**
	 * Placed by DataService.sendDataByPost between WEISPORT_SERVICE_URL and the caller's method
	 * name. A call with servletURL X posts to the base address, then this path, then X.
	 */
	public static final String _USERPATH = "/GhrApp.asmx/";// 查看无图片时的接口路径部份
	/**
	 * Prefix of every DataService request; sendDataByPosts appends only the caller's path to it.
	 */
	public static final String WEISPORT_SERVICE_URL = "http://service.example/app/";
	/** sp存数据 **/
	public static final String User_token = "token";
	public static final String UserSessionID = "usersessionid";

	public static final String YQ_CODE = "u_yaoqing_me";// 邀请码
	public static final String Udays = "u_days";
	// 是否是合作伙伴
	public static final String ISpartnership = "u_ispartnership";
}
