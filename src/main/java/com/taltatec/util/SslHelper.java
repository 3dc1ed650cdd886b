/*
 * Exposes the platform's default host name verifier, read once when the class loads, together with
 * the SSL context factory for the request client.
 */
package com.taltatec.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * The request layer's TLS: the system's trust and host checks; null means the client's default.
 */
public class SslHelper {
	public static final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

	public static SSLContext createSslContext() {
		return null;
	}
}
