/*
 * Supplies the downloader's TLS settings as static members.
 */
package com.alsania.show.utils.download.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * TLS settings of the resource downloader. It keeps no trust store of its own: no SSL context
 * (the client keeps the platform's) and the platform's host name check.
 */
public class SslUtils {

    /**
     * This is read once when the class loads, so a default verifier set on HttpsURLConnection
     * later is not picked up here.
     */
    public static final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    public static SSLContext getSslContext() {
        return null;
    }
}
