// Stand-in for Tencent X5's SslError: the certificate error of a page (android.net.http.SslError underneath).
package com.tencent.smtt.export.external.interfaces;

public interface SslError {
}
