/*
 * Builds and runs a blocking HTTP GET with OkHttp. The setters return the same instance so calls
 * can be chained, and execute creates a new client from the stored timeouts each time it runs.
 * Only the URL and the three timeouts affect the request; the constructor fills the other fields
 * with defaults that execute never reads. Any failure prints a stack trace and yields null instead
 * of throwing.
 */
package com.alsania.show.utils.download.http;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpCallBuilder {
    private boolean enabled;
    private int connectTimeout;
    private int readTimeout;
    private int writeTimeout;
    private String returnType;
    private String url;
    private String requestType;
    private Map<Object, Object> params;
    private String bodyType;
    private boolean cacheEnabled;
    /**
     * Each timeout defaults to 5 seconds and the URL to an empty string. An empty URL makes
     * building the request throw, which execute turns into a null result.
     */
    public HttpCallBuilder() {
        enabled = true;
        connectTimeout = 5;
        readTimeout = 5;
        writeTimeout = 5;
        returnType = "RETURN_TYPE_STRING";

        url = "";
        requestType = "REQUEST_TYPE_GET";
        params = new HashMap<>();
        bodyType = "REQUEST_BODY_JSON";
        cacheEnabled = false;
    }

    public HttpCallBuilder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public HttpCallBuilder setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public HttpCallBuilder setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public HttpCallBuilder setWriteTimeout(int writeTimeout) {
        this.writeTimeout = writeTimeout;
        return this;
    }

    public HttpCallBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Timeouts are in seconds, and a value of 0 skips that setter so OkHttp's default applies. The
     * returned Response holds an open body that the caller must close; null means the client, the
     * request or the call threw.
     */
    public Response execute() {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            if (this.connectTimeout != 0) {
                builder.connectTimeout((long)this.connectTimeout, TimeUnit.SECONDS);
            }

            if (this.readTimeout != 0) {
                builder.readTimeout((long)this.readTimeout, TimeUnit.SECONDS);
            }

            if (this.writeTimeout != 0) {
                builder.writeTimeout((long)this.writeTimeout, TimeUnit.SECONDS);
            }
            return builder.build().newCall((new Request.Builder()).url(this.url).get().build()).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
