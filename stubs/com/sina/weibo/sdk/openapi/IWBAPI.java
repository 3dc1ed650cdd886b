// Stand-in for Weibo SDK's IWBAPI: the Weibo sign-in and share service of the app.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public interface IWBAPI {
	void registerApp(Context context, AuthInfo authInfo, SdkListener listener);
}
