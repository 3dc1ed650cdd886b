/*
 * Handles a login response. parseStatusMap passes the inherited json text and the stored Context
 * to handleLogin, which delegates parsing to the network ResponseParser.parseLoginInfo. On status
 * code 0 it marks the app as not launched and clamps the token lifetimes in the shared UserConfig.
 * It copies the session only when both parts are present, persists config and user through
 * PreferenceUtils, and keeps the parsed UserInfo in loginResult for callers to read afterwards.
 */
package com.alsania.domain;

import android.content.Context;

import com.alsania.http.ResponseParser;
import com.alsania.net.NetConfig;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.PreferenceUtils;

import java.util.HashMap;

public class LoginHandler extends ResponseParser{
	/**
	 * Assigned whenever the parsed status code is 0, and stays null until then.
	 */
	public UserInfo loginResult;
	private Context context;
	public LoginHandler(Context context){
		super(2);
		this.context = context;
	}
	@Override
	protected HashMap<Object, Object> parseStatusMap() {
		if(json!=null){
			return handleLogin(json, context);
		}
		return null;
	}
	
	/**
	 * Returns null for null input, otherwise the map from parseLoginInfo unchanged. That map must
	 * hold an Integer status code, because it is unboxed for the comparison.
	 */
	public HashMap<Object, Object> handleLogin(String result,Context context){
		HashMap<Object, Object> map = null;
		if(result!=null){
			map = com.alsania.net.ResponseParser.parseLoginInfo(result, context);
			if (map !=null && (Integer) map.get(NetConfig.StatusCodeKey) == 0) {
				String refreshToken = (String) map.get("refresh_token");
				ShowSelfApp.setAppLaunched(false);
				loginResult = (UserInfo) map.get("loginresult");
				UserConfig user = UserConfig.getInstance();
				String _token = loginResult.getOpenId();
				// The map's "open_id" replaces the user's open id only when the parsed user
				// already has one. Otherwise no lifetimes, session or user are saved.
				if (_token != null) {
					loginResult.setOpenId((String) map.get("open_id"));
					
					// expiry values below the minimum are replaced by the minimum
					int _expires_in = loginResult.getExpiresIn();
					// For example, an expiry of 10 becomes 15, while 3600 is kept as is.
					if(_expires_in>15){
						user.setExpiresIn(loginResult.getExpiresIn());
					}else{
						user.setExpiresIn(15);
					}
					
					
					long refresh_expires_in = loginResult.getRefreshExpiresIn();
					
					// A refresh expiry of 0 or below becomes 1.
					if(refresh_expires_in>=1){
						user.setRefreshExpiresIn(loginResult.getRefreshExpiresIn());
					}else{
						user.setRefreshExpiresIn(1);
					}
					// The session is kept only when both a key and an id are present.
					if(loginResult.getSessionKey() != null && !android.text.TextUtils.isEmpty(loginResult.getSessionId())) {
						user.setSessionKey(loginResult.getSessionKey());
						user.setSessionId(loginResult.getSessionId());
					}
					// Config is saved before the user. Login type 5 and the refresh token are set
					// on loginResult only after saveUser has run.
					PreferenceUtils.saveSystemInfo(context, user);
					PreferenceUtils.saveUser(context, loginResult);
					loginResult.setLoginType(5);
					loginResult.setRefreshToken(refreshToken);
				}
			}
		}
		return map;
	}
}
