/*
 * Stores login credentials, the last login type and assorted per-user settings in one private
 * SharedPreferences file, reached through a singleton that is created on first use. Every setter
 * opens the file, writes one or more keys and commits synchronously, and every getter reads one
 * key with a fixed fallback. Login type numbers select the key group: 0 and 4 keep an account and
 * password, while 1–3, 5, 7 and 8 keep an account and token. getLoginType also drives
 * isVisitorLogin. clearLoginCredentials and clearUserData reset chosen keys, the history list is
 * one delimited string, and affinity rules come back from a Base64-encoded serialized map.
 */
package com.alsania.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alsania.show.bean.AffinityRule;
import com.alsania.ui.ShowSelfApp;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.UUID;

import org.jivesoftware.smack.util.Base64;

public class UserLoginPrefs {
	/**
	 * Name of the preferences file behind every accessor; renaming it would leave all stored
	 * values behind in the old file.
	 */
	private String prefsName ="myLoginInfo";
	/**
	 * Public and null until getInstance first runs, so reading it directly can give null.
	 */
	public static UserLoginPrefs INSTANCE;
	
	private UserLoginPrefs(){
		
	}

	/**
	 * Creates the instance on the first call and returns the same object afterwards.
	 */
	public static UserLoginPrefs getInstance(){
		if(INSTANCE == null){
			INSTANCE = new UserLoginPrefs();
		}
		return INSTANCE;
	}

	public static final Boolean trueFlag = true;
	/**
	 * Fallback for isChestDot when the chest_dot key has never been written.
	 */
	public static Boolean chestDotDefault = true;
	public static Boolean teleDefault=true;
	public static Boolean soundDefault=true;
	/**
	 * Fallback for getUserGrade when user_grade is unset.
	 */
	public static  int defaultUserGrade=0;
	public static  int defaultFlag=0;
	public static  int defaultState=0;
	public static  int defaultValue=0;

	/**
	 * 仅在游客模式下，在名称末尾拼接唯一标识
	 * @param originName 原始命名
	 */
	public static String withUniqueSuffix(String originName) {
		// Only for visitor logins (type 4) the name gets an underscore and a random UUID appended,
		// so "room" becomes "room_" plus 36 characters and differs on every call; other login
		// types return the name unchanged.
		return isVisitorLogin() ? originName + "_" + UUID.randomUUID().toString() : originName;
	}

	public static boolean isVisitorLogin() {
		// loginType defaults to -1 when unset, so with no stored login this is false.
		return getInstance().getLoginType() == 4;
	}

    public void setUserGrade(int userGrade) {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = preferences.edit();
        mEditor.putInt("user_grade", userGrade);
        // commit writes to disk synchronously and returns a success flag, which this method
        // discards.
        mEditor.commit();
    }
    public int getUserGrade(){
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return preferences.getInt("user_grade", defaultUserGrade);
    }

    public void setFoxPosition(int x,int y) {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = preferences.edit();
        // Both coordinates go into one string, e.g. (120, 300) becomes "120#300"; getFoxPosition
        // returns that raw text or null, and the caller must split it.
        mEditor.putString("fox_position", x+"#"+y);
        mEditor.commit();
    }
    public String getFoxPosition(){
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return preferences.getString("fox_position",null);
    }
	
	/**
	 * 保存账号和密码信息
	 * 
	 * @param loginType
	 *            账号类型:0代表普通用户，4代表游客用户
	 */
	public void setAccount(int loginType, String account, String password) {
		SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = preferences.edit();

		// Only types 0 and 4 write anything; any other type commits an empty edit.
		switch (loginType) {
		case 0:
			mEditor.putString("common_account", account);
			mEditor.putString("common_pass", password);
			break;
		case 4:
			mEditor.putString("visitor_account", account);
			mEditor.putString("visitor_pass", password);
			break;
		}

		mEditor.commit();
	}
	


	/**
	 * 设置第三方登录所需信息
	 * @param loginType 账号类型:1代表微博用户，2代表qq用户,3代表人人用户,5,7,8为其他第三方登录
	 */
	public void setThirdPartyLogin(int loginType, String account, String accessToken, String expireTime) {
		SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = preferences.edit();
		// Unknown types return before commit. Types 5, 7 and 8 keep no expiry time, so expireTime
		// is ignored for them.
		switch (loginType) {
			case 1:
				mEditor.putString("weibo_account", account);
				mEditor.putString("weibo_access_token", accessToken);
				mEditor.putString("weibo_expiretime", expireTime);
				break;
			case 2:
				mEditor.putString("qq_account", account);
				mEditor.putString("qq_access_token", accessToken);
				mEditor.putString("qq_expiretime", expireTime);
				break;
			case 3:
				mEditor.putString("renren_account", account);
				mEditor.putString("renren_access_token", accessToken);
				mEditor.putString("renren_expiretime", expireTime);
				break;
			case 5:
				// Type 5 writes the same union_id and refresh_token keys as setWxLoginInfo, so
				// whichever runs last wins.
				mEditor.putString("union_id",account);
				mEditor.putString("refresh_token",accessToken);
				break;
			case 7:
				mEditor.putString("one_key_openId",account);
				mEditor.putString("one_key_token",accessToken);
				break;
			case 8:
				mEditor.putString("one_key_ali_openId",account);
				mEditor.putString("one_key_ali_token",accessToken);
				break;
			default:
				return;
		}

		mEditor.commit();
	}

	public HashMap<Object, Object> getAccountInfo(int loginType) {
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		String account = null;
		String accessToken = null;
		String expireTime = null;
		// Map contents depend on the type: "account" and "password" for 0 and 4, "account" and
		// "accesstoken" for 5, 7 and 8, and those plus "expiretime" for 1–3. Unknown types give an
		// empty map, and unset keys map to null.
		switch (loginType) {
		case 0:
			data.put("account", preferences.getString("common_account", null));
			data.put("password", preferences.getString("common_pass", null));
			return data;
			
		case 1:
			account = preferences.getString("weibo_account", null);
			accessToken = preferences.getString("weibo_access_token", null);
			expireTime = preferences.getString("weibo_expiretime", null);
			break;
		case 2:
			account = preferences.getString("qq_account", null);
			accessToken = preferences.getString("qq_access_token", null);
			expireTime = preferences.getString("qq_expiretime", null);
			break;
		case 3:
			account = preferences.getString("renren_account", null);
			accessToken = preferences.getString("renren_access_token", null);
			expireTime = preferences.getString("renren_expiretime", null);
			break;
		case 4:
			data.put("account", preferences.getString("visitor_account", null));
			data.put("password", preferences.getString("visitor_pass", null));
			return data;
		case 5:
			data.put("account", preferences.getString("union_id", null));
			data.put("accesstoken", preferences.getString("refresh_token", null));
			return data;
		case 7:
			data.put("account", preferences.getString("one_key_openId", null));
			data.put("accesstoken", preferences.getString("one_key_token", null));
			return data;
		case 8:
			data.put("account", preferences.getString("one_key_ali_openId", null));
			data.put("accesstoken", preferences.getString("one_key_ali_token", null));
			return data;
		default:
			return data;
		}

		// Reached only by types 1, 2 and 3; every other case returns inside the switch.
		data.put("account", account);
		data.put("accesstoken", accessToken);
		data.put("expiretime", expireTime);

		return data;
	}
	
	public void setChatLimitState(int type,boolean state){
		SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = preferences.edit();
		// One flag per chat type, e.g. type 2 uses key "chatlimitstate_2"; isChatLimited reads the
		// same key and treats unset as false.
		mEditor.putBoolean("chatlimitstate_"+type, state);
		mEditor.commit();
	}
	
	public boolean isChatLimited(int type){
		SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return preferences.getBoolean("chatlimitstate_"+type, false);
	}
	

	
	/**
	 * 获取当前最后一次登录账号类型，未设置时返回-1
	 */
	public int getLoginType(){
		SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return preferences.getInt("loginType", -1);
	}
	
	/**
	 * 清除当前登录信息
	 */
	public void clearLoginCredentials(){
		// Resetting the type to -1 first makes isVisitorLogin false and getAccountInfo callers see
		// no current login type.
		clearLoginType(); //清除最后一次登录方式
		// 清除登录方式密码
		SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = preferences.edit();
        // A null value removes the key. The plain account name, the visitor keys and the type 3
        // and type 8 keys are not touched here.
        mEditor.putString("common_pass", null);
        mEditor.putString("weibo_account", null);
        mEditor.putString("weibo_access_token", null);
        mEditor.putString("weibo_expiretime", null);
        mEditor.putString("qq_account", null);
        mEditor.putString("qq_access_token", null);
        mEditor.putString("qq_expiretime", null);
        mEditor.putString("one_key_openId", null);
        mEditor.putString("one_key_token", null);
        mEditor.commit();
	}
	
	/**清除最后一次登录方式*/
	private void clearLoginType(){
		SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = preferences.edit();
        // -1 matches the fallback getLoginType uses, so a cleared type reads the same as one never
        // set.
        mEditor.putInt("loginType", -1);
        mEditor.commit();
	}
	
	public void setVip(int vip){
		SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = preferences.edit();
        mEditor.putInt("vip", vip);
        mEditor.commit();
	}
	
	public int getVip(){
		SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Non-VIP reads as 0, the same value clearUserData writes.
		return preferences.getInt("vip", 0);
	}

	
	public void setChestDot(Boolean isChestDot){
		SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = preferences.edit();
        mEditor.putBoolean("chest_dot", isChestDot);
        mEditor.commit();
	}
	
	public Boolean isChestDot(){
		SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Returns a boxed Boolean; the fallback follows the current value of the static
		// chestDotDefault.
		return preferences.getBoolean("chest_dot", chestDotDefault);
	}
	
	/**
	 * 设置有关声音的开关
	 */
	public void setSound(boolean isSound){
		SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = preferences.edit();
        mEditor.putBoolean("sound", isSound);
        mEditor.commit();
	}

	/**
	 * 获取有关声音的开关状态
	 */
	public boolean isSound(){
		SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Sound is off until setSound has stored true.
		return preferences.getBoolean("sound", false);
	}

	public void setSysreplyVersion(int Version){
		SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = preferences.edit();
        mEditor.putInt("sysreply_version", Version);
        mEditor.commit();
	}

	public int getSysreplyVersion(){
		SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return preferences.getInt("sysreply_version", 0);
	}
	
	public void setTele(boolean isTele){
		SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = preferences.edit();
        mEditor.putBoolean("tele", isTele);
        mEditor.commit();
	}
	
	public boolean isTele(){
		SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Defaults to true, and clearUserData also writes true, so a reset and a fresh install
		// read the same.
		return preferences.getBoolean("tele",true);
	}

	public void setGlobalPpStatus(int status) {
		SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = preferences.edit();
		mEditor.putInt("global_pp_status", status);
		mEditor.commit();
	}

	public long getSyncTime(){
    	 SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    	 // 0 means never synced; clearUserData writes 0 back.
    	 return preferences.getLong("sync_time",0);
     }
    public void setSyncTime(long syncTime){
    	 SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    	 SharedPreferences.Editor mEditor = preferences.edit();
         mEditor.putLong("sync_time", syncTime);
         mEditor.commit();
     }
   public void setMaxVideo(int maxVideo){
	   SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	   SharedPreferences.Editor mEditor = preferences.edit();
       mEditor.putInt("max_video", maxVideo);
       mEditor.commit();
   }
   public long getDateline(){
       SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
      // When unset, this falls back to the current time in seconds, e.g. 1700000000500 ms gives
      // 1700000000. After clearUserData it returns the stored 0, not the current time.
      return preferences.getLong("dateline", System.currentTimeMillis()/1000);
   }
   public void setDateline(long dateline){
       SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
       SharedPreferences.Editor mEditor = preferences.edit();
       mEditor.putLong("dateline", dateline);
       mEditor.commit();
   }
   public void setAlias(Boolean alias) {
	   SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	   SharedPreferences.Editor mEditor = preferences.edit();
	   mEditor.putBoolean("isAlias", alias);
	   mEditor.commit();
   }

	public Boolean isAlias() {
		SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return preferences.getBoolean("isAlias",false);
	}
   
   /**
    * The credentials and login type are cleared only on request; the member and local settings
    * below are reset on every call.
    */
   public void clearUserData(boolean isClearLoginCredentials){
	   //phone\qq\weibo登录方式密码 、最后一次登录方式 
		if (isClearLoginCredentials) {
			clearLoginCredentials();
		}
    	 //会员信息
    	SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    	SharedPreferences.Editor mEditor = preferences.edit();
    	// These writes restore defaults: null removes a string key, vip and the two timestamps go
    	// to 0, and wifi and tele go to true.
    	mEditor.putString("unsynctype", null);
       mEditor.putInt("vip", 0);
    	mEditor.putLong("sync_time", 0);
       mEditor.putLong("dateline", 0);
       mEditor.putString("fox_position", null);
       mEditor.putBoolean("wifi", true);
       mEditor.putBoolean("tele", true);
       mEditor.putString("using_prop", null);
       mEditor.commit();
   }

	public void setShowHot(int showHot) {
		SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = preferences.edit();
		mEditor.putInt("isShowHot", showHot);
		mEditor.commit();
	}

	public void setLoginType(int loginType) {
		SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = preferences.edit();
		mEditor.putInt("loginType", loginType);
		mEditor.commit();
	}

	/**
	 * Keeps the open id under its own key but shares union_id and refresh_token with login type 5
	 * in setThirdPartyLogin.
	 */
	public void setWxLoginInfo(String openId, String accessToken, String refresh_token, String unionId){
		SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = preferences.edit();
		mEditor.putString("access_token", accessToken);
		mEditor.putString("refresh_token", refresh_token);
		mEditor.putString("wxOpenid", openId);
		mEditor.putString("union_id", unionId);
		mEditor.commit();
	}

	public void setAndroidNotifInterval(int notifInterval) {
		SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = preferences.edit();
		mEditor.putInt("android_notifinterval", notifInterval);
		mEditor.commit();
	}

	public void setResourceNotifInterval(int notifInterval) {
		SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = preferences.edit();
		mEditor.putInt("resource_notifinterval", notifInterval);
		mEditor.commit();
	}

	public int getResourceNotifInterval() {
		SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// An unset value reads as 1810 and a stored 0 is replaced by 1800; any other stored value,
		// e.g. 600, is returned unchanged.
		int result = preferences.getInt("resource_notifinterval", 1810);
		if (result==0) result = 1800;
		return result;
	}

	/*是否已激活*/
	public boolean isActivated() {
		SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return preferences.getBoolean("activated", false);
	}

	public void setActivated(boolean activated) {
		SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = preferences.edit();
		mEditor.putBoolean("activated", activated);
		mEditor.commit();
	}

	public void setBpi(String bpi) {
		SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = preferences.edit();
		mEditor.putString("bpi", bpi);
		mEditor.commit();
	}

	public String getBpi() {
		SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return preferences.getString("bpi", null);
	}

	public void setOneKeyOpenId(String openId) {
		SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = preferences.edit();
		mEditor.putString("one_key_openId", openId);
		mEditor.commit();
	}

    //游客功能开关
	public Boolean isVisitorEnabled(){
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Visitor login counts as enabled until false is stored.
        return preferences.getBoolean("login.visitor.enable",true);
    }
    public void setVisitorEnabled(boolean visitorEnabled){
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = preferences.edit();
        mEditor.putBoolean("login.visitor.enable", visitorEnabled);
        mEditor.commit();
    }

	public void setAlterPwd(int alterpwd) {
		SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = preferences.edit();
		mEditor.putInt("alterpwd", alterpwd);
		mEditor.commit();
	}

	public void addHistoryUser(String account,String name){
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = preferences.edit();
        // Account and name are joined with no separator and closed with "#####", e.g. "abc" and
        // "Tom" append "abcTom#####". Nothing checks for an existing entry, so adding the same
        // user twice stores it twice.
        StringBuffer item = new StringBuffer().append(account).append(name).append("#####");
        String items  = preferences.getString("history_user", "");
        String result = (new StringBuffer(items)).append(item).toString();
        mEditor.putString("history_user", result);
        mEditor.commit();
    }

    public boolean hasHistoryUser(String account,String name){
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // The fallback "" makes a never-written list return false right away.
        String items  = preferences.getString("history_user", "");
        if(items!=null && !"".equals(items)){
            StringBuffer item = new StringBuffer();
            item.append(account);
            item.append(name);
            // split drops the empty text after the final "#####", so each array element is one
            // joined entry.
            String[] st = items.split("#####");
            for(int i=0;i<st.length;i++){
                // A match needs the entry to equal the same account-plus-name join that
                // addHistoryUser wrote.
                if(st[i].equals(item.toString())){
                    return true;
                }
            }
            return false;
        }else{
            return false;
        }
    }

	public void setMaxMsgLength(int maxMsgLengthForLimitation) {
		SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = preferences.edit();
		mEditor.putInt("maxMsgLengthForLimitation", maxMsgLengthForLimitation);
		mEditor.commit();
	}

	public void setMinWealthCredit(int minWealthCredit) {
		SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = preferences.edit();
		mEditor.putInt("minWealthCredit", minWealthCredit);
		mEditor.commit();
	}

	public void setMinSendMsgAlert(String alertMessage) {
		SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = preferences.edit();
		mEditor.putString("minSendMsgAlertMessage", alertMessage);
		mEditor.commit();
	}

	public void setMsgTooLongAlert(String alertMessage) {
		SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = preferences.edit();
		mEditor.putString("msgToLongAlertMessage", alertMessage);
		mEditor.commit();
	}

	public void setMinSendMsgInterval(int minSendMsgInterval) {
		SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = preferences.edit();
		mEditor.putInt("minSendMsgInterval", minSendMsgInterval);
		mEditor.commit();
	}

	public void setRepeatSendMsgAlert(String alertMessage) {
		SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = preferences.edit();
		mEditor.putString("repeatSendMsgAlertMessage", alertMessage);
		mEditor.commit();
	}

	public void setFastLogin(boolean flag){
		SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = preferences.edit();
		mEditor.putBoolean("fastLogin",flag);
		mEditor.commit();
	}

	/**
	 * 获取亲密度规则
	 */
	public HashMap<String, AffinityRule> getAffinityRules() {
		HashMap<String, AffinityRule> rules = null;
		SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		String string = preferences.getString("affinity_rules", "");
		// With no stored rules the fallback is "", which decodes to no usable bytes, so reading
		// the object fails.
		byte[] mobileBytes = Base64.decode(string);
		ByteArrayInputStream bi = null;
		ObjectInputStream oi = null;
		try {
			bi = new ByteArrayInputStream(mobileBytes);
			oi = new ObjectInputStream(bi);
			// Unchecked cast; the stored bytes must be a serialized HashMap of String to
			// AffinityRule for this to succeed.
			rules = (HashMap<String, AffinityRule>) oi.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bi != null) {
					bi.close();
				}
			} catch (Exception el) {
			}
			try {
				if (oi != null) {
					bi.close();
				}
			} catch (Exception el) {
			}
		}
		// null means no rules were stored or they could not be read back; callers must handle
		// that.
		return rules;
	}

}
