/*
 * Holds app-wide constants: a server base URL and integer command codes for main-screen menu
 * entries.
 */
package com.zaldavia.ejiale.utils;

public class StaticMember {

    public static final String URL = "http://203.0.113.10/weisport/";

    /*
     * 主界面菜单命令
     */
    public static final int Club = 4;//我的社团
    public static final int SaiShi = 5;//赛事活动
    public static final int LiuYan = 6;//My留言
    public static final int BaoMing = 7;//我的报名
    public static final int Activites = 8;//我的活动
    public static final int PingLun = 9;//我的评论
    public static final int TuiJian = 10;//我的推荐
    public static final int HotClick = 11;//最热关注
    public static final int SearchQuns = 12;//附近社区
    /**
     * The codes are distinct, so they can serve as switch labels; 13 is not assigned here.
     */
    public static final int FenSi = 14;//我的粉丝

}
