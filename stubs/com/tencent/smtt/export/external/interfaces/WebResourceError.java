// Stand-in for Tencent X5's WebResourceError: the load error of a page's request.
package com.tencent.smtt.export.external.interfaces;

public interface WebResourceError {
}
