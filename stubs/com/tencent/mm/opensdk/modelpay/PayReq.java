// Stand-in for WeChat open SDK's PayReq: the signed prepay order handed to WeChat to pay.
package com.tencent.mm.opensdk.modelpay;

import android.text.TextUtils;

public class PayReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;

	/** An order WeChat can take has all its fields. */
	public boolean checkArgs() {
		return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(partnerId) && !TextUtils.isEmpty(prepayId)
				&& !TextUtils.isEmpty(packageValue) && !TextUtils.isEmpty(nonceStr)
				&& !TextUtils.isEmpty(timeStamp) && !TextUtils.isEmpty(sign);
	}
}
