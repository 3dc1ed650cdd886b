// Stand-in for Tencent X5's IX5WebChromeClient: the custom-view callback that WebChromeClient hands on.
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {

	interface CustomViewCallback {
		void onCustomViewHidden();
	}
}
