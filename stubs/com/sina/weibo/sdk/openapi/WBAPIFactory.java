// Stand-in for Weibo SDK's WBAPIFactory: makes the local Weibo service stand-in.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WBAPIFactory {

	public static IWBAPI createWBAPI(Context context) {
		return new IWBAPI() {
			private AuthInfo authInfo;

			/** Registration is local: it takes any app key that is not empty. */
			@Override
			public void registerApp(Context ctx, AuthInfo info, SdkListener listener) {
				if (info == null || TextUtils.isEmpty(info.getAppKey())) {
					if (listener != null) {
						listener.onInitFailure(new IllegalArgumentException("no Weibo app key"));
					}
					return;
				}
				authInfo = info;
				if (listener != null) {
					listener.onInitSuccess();
				}
			}
		};
	}
}
