// Stand-in for Tencent X5's WebResourceResponse: the HTTP answer of a failed request.
package com.tencent.smtt.export.external.interfaces;

public interface WebResourceResponse {
	int getStatusCode();
}
