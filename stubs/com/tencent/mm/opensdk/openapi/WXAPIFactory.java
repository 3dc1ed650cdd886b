// Stand-in for WeChat open SDK's WXAPIFactory: a WeChat service that looks for the WeChat app on the device; no payment is ever made here.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {

	/** The WeChat app's package. */
	static final String WECHAT_PACKAGE = "com.tencent.mm";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/**
	 * checkSignature is ignored here; when it is true, the WeChat SDK checks the installed
	 * WeChat's signing certificate before talking to it.
	 */
	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registeredAppId;

			/** Takes any app id that is not empty. */
			@Override
			public boolean registerApp(String id) {
				if (TextUtils.isEmpty(id)) {
					return false;
				}
				registeredAppId = id;
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return wechat() != null;
			}

			/** The installed WeChat's version code; 0 without WeChat. */
			@Override
			public int getWXAppSupportAPI() {
				PackageInfo info = wechat();
				return info == null ? 0 : info.versionCode;
			}

			/**
			 * Takes a complete order from a registered app while WeChat is there; it never comes
			 * back paid, since no WeChat pay runs here.
			 */
			@Override
			public boolean sendReq(PayReq req) {
				return registeredAppId != null && req != null && req.checkArgs() && isWXAppInstalled();
			}

			private PackageInfo wechat() {
				try {
					return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
				} catch (PackageManager.NameNotFoundException e) {
					return null;
				}
			}
		};
	}
}
