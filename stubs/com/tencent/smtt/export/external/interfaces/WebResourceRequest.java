// Stand-in for Tencent X5's WebResourceRequest: a request of a page that failed.
package com.tencent.smtt.export.external.interfaces;

public interface WebResourceRequest {
	boolean isForMainFrame();
}
