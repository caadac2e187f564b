/*
 * Wraps Android SharedPreferences to keep login state, coupon flags, the chosen city and a
 * first-use flag in three preference files: "login", "city" and "firstInfo". Each setter gets the
 * file through the stored Context, writes one or two keys and calls commit(), which writes
 * synchronously before it returns. Each getter reads the file again and returns a fixed default
 * when the key is absent. Nothing is cached in the object, so any instance sees the same values.
 * exitLogin links the files by blanking the user keys and resetting the city.
 */
package com.zaldavia.ejiale.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存和读取登录信息、所选城市及首次使用标记
 *
 */
public class LoginUtils {

    /**
     * Held for the life of the instance; every call looks up the preference file through it
     * instead of keeping a SharedPreferences reference.
     */
    private Context mContext;

    public LoginUtils(Context context) {
        this.mContext = context;
    }

    /**
     * 保存userInfo
     * @param username
     * @param sessionId
     */
    public void saveUserInfo(String username, String sessionId) {
        // The username goes under the "userid" key, the same key that saveUserid writes and
        // getUserid reads, so whichever call runs last wins.
        SharedPreferences userinfo = mContext.getSharedPreferences("login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userinfo.edit();
        editor.putString("userid", username);
        editor.putString("sessionid", sessionId);
        // commit() blocks until the data is written, so a getter called right after returning sees
        // the new values; its boolean result is ignored.
        editor.commit();
    }

    /**
     * 保存用户id
     * @param userid
     */
    public void saveUserid(String userid) {
        SharedPreferences userinfo = mContext.getSharedPreferences("login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userinfo.edit();
        editor.putString("userid", userid);
        editor.commit();
    }
    
    /**
     * 保存用户sessionid
     * @param sessionid
     */
    public void saveSessionid(String sessionid) {
        SharedPreferences userinfo = mContext.getSharedPreferences("login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userinfo.edit();
        editor.putString("sessionid", sessionid);
        editor.commit();
    }
    
    
    /**
     * 保存领取优惠券
     * @param couponid
     */
    public void saveGetCoupon(String couponid) {
    	
        SharedPreferences userinfo = mContext.getSharedPreferences("login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userinfo.edit();
        // Stored in the "login" file next to the user keys; getGetCoupon falls back to "" when
        // this key is unset, unlike the numbered coupon getters.
        editor.putString("saveGetCoupon", couponid);
        editor.commit();
     
    }
    
    /**
     * 保存领取优惠券1
     */
    public void saveGetCoupon1() {
        SharedPreferences userinfo = mContext.getSharedPreferences("login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userinfo.edit();
        // The flag is the string "1", not a boolean; the matching getter returns "0" when unset,
        // so callers compare strings.
        editor.putString("saveGetCoupon1", "1");
        editor.commit();
    }
    
    /**
     * 保存领取优惠券2
     */
    public void saveGetCoupon2() {
        SharedPreferences userinfo = mContext.getSharedPreferences("login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userinfo.edit();
        editor.putString("saveGetCoupon2", "1");
        editor.commit();
    }
    
    /**
     * 保存领取优惠券2
     * @param ss
     */
    public void saveGetCoupon2(String ss) {
        SharedPreferences userinfo = mContext.getSharedPreferences("login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userinfo.edit();
        // Writes any string to the same key as the no-argument saveGetCoupon2, so either overload
        // overwrites the other.
        editor.putString("saveGetCoupon2", ss);
        editor.commit();
    }
    
    /**
     * 保存领取优惠券3
     * @param se
     */
    public void saveGetCoupon3(String se) {
        SharedPreferences userinfo = mContext.getSharedPreferences("login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userinfo.edit();
        editor.putString("saveGetCoupon3", se);
        editor.commit();
    }

    
    
    /**
     * 获得领取优惠券
     * @return
     */
    public String getGetCoupon(){
        SharedPreferences prefs = mContext.getSharedPreferences("login",
                Context.MODE_PRIVATE);
        return prefs.getString("saveGetCoupon", "");
    }
    
    public String getGetCoupon1(){
        SharedPreferences prefs = mContext.getSharedPreferences("login",
                Context.MODE_PRIVATE);
        return prefs.getString("saveGetCoupon1", "0");
    }
    
    public String getGetCoupon2(){
        SharedPreferences prefs = mContext.getSharedPreferences("login",
                Context.MODE_PRIVATE);
        return prefs.getString("saveGetCoupon2", "0");
    }
    
    
    public String getGetCoupon3(){
        SharedPreferences prefs = mContext.getSharedPreferences("login",
                Context.MODE_PRIVATE);
        // Defaults to "0", matching the other numbered coupon getters; saveGetCoupon3 stores
        // whatever string it is given.
        return prefs.getString("saveGetCoupon3", "0");
    }

    /*
     * 获取用户id
     */
    public String getUserid(){
        SharedPreferences prefs = mContext.getSharedPreferences("login",
                Context.MODE_PRIVATE);
        // Returns "" both before any save and after exitLogin, because exitLogin writes empty
        // strings instead of removing the key.
        return prefs.getString("userid","");
        
    }
    
    /**
     * 获取userSessionID
     * @return
     */
    public String getSessionID(){
        SharedPreferences prefs = mContext.getSharedPreferences("login",
                Context.MODE_PRIVATE);
        return prefs.getString("sessionid", "");
    }
    
    /**
     * 获取usertoken
     * @return
     */
    public String getUserToken(){
        SharedPreferences prefs = mContext.getSharedPreferences("login",
                Context.MODE_PRIVATE);
        // Reads the "token" key, which none of this class's setters write.
        return prefs.getString("token", "");
    }

    /**
     * 保存用户的城市
     * @param cityId
     * @param cityName
     */
    public void saveSelectCity(int cityId, String cityName){
        // The id and name are committed together in their own "city" file, so they stay in step.
        SharedPreferences userinfo = mContext.getSharedPreferences("city", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userinfo.edit();
        editor.putInt("cityId", cityId);
        editor.putString("cName", cityName);
        editor.commit();
    }
    
    /**
     * 获取用户选择的城市的id
     * @return
     */
    public int getSelectCityId(){
        SharedPreferences prefs = mContext.getSharedPreferences("city", Context.MODE_PRIVATE);
        // Defaults to 0, the same id that exitLogin writes; the two cases differ only in the name,
        // "城市" when never set and "江苏" after logout.
        return prefs.getInt("cityId", 0);
    }
    
    /**
     * 获取用户选择的城市的名字
     * @return
     */
    public String getSelectCityName(){
        SharedPreferences prefs = mContext.getSharedPreferences("city", Context.MODE_PRIVATE);
        return prefs.getString("cName", "城市");
    }
    
    /**
     * 用户退出登录
     */
    public void exitLogin() {
        // Makes two separate commits, one for the user keys and one for the city; coupon and
        // first-use keys are left untouched.
        saveUserInfo("","");
        saveSelectCity(0, "江苏");
    }
    
    
    /*
     * 保存是否第一次使用
     */
    public void saveFirstUse(int flag) {
        SharedPreferences userinfo = mContext.getSharedPreferences("firstInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userinfo.edit();
        editor.putInt("firstUse", flag);
        editor.commit();
    }
    
    /*
     * 获取是否第一次使用
     */
    public int getFirstUse() {
        SharedPreferences prefs = mContext.getSharedPreferences("firstInfo",
                Context.MODE_PRIVATE);
        // Returns 0 until saveFirstUse stores another value.
        return prefs.getInt("firstUse", 0);
    }
    
}
