// Stand-in for Weibo SDK's SdkListener: the answer to registering the app.
package com.sina.weibo.sdk.openapi;

public interface SdkListener {
	void onInitSuccess();

	void onInitFailure(Exception e);
}
