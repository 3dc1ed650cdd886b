/*
 * Builds an OkHttpClient using the SSL socket factory and hostname verifier from SslUtils, with
 * the given connect, read and write timeouts in seconds. When the static client field is non-null,
 * it is returned unchanged and the arguments are ignored.
 */
package com.alsania.show.utils.download.http;

import com.alsania.show.utils.download.util.SslUtils;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.OkHttpClient;

public class OkHttpClientFactory {

    private static OkHttpClient client = null;

    public static OkHttpClient getClient(int connect, int read, int write) {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            SSLContext sslContext = SslUtils.getSslContext();
            // A null context from SslUtils leaves OkHttp's default socket factory in place.
            if (sslContext != null) {
                builder.sslSocketFactory(sslContext.getSocketFactory());
            }
            builder.hostnameVerifier(SslUtils.hostnameVerifier);
            OkHttpClient coreClient = builder.connectTimeout(connect, TimeUnit.SECONDS)
                    .readTimeout(read, TimeUnit.SECONDS)
                    .writeTimeout(write, TimeUnit.SECONDS)
                    .build();
            return coreClient;
        } else {
            return client;
        }
    }
}
