/*
 * Sends the body as UTF-8 JSON and leaves it out when it is null. Volley runs parseNetworkResponse
 * on its worker thread. It reads the answer in the charset named by its headers, falling back to
 * UTF-8, and hands the text to JsonUtil. When that gives null, the request fails with ParseError,
 * which reaches the listener's onErrorResponse. A parsed answer goes to onResponse through
 * deliverResponse.
 */
package com.galvavik.services.api.http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galvavik.core.api.client.ResponseListener;
import com.galvavik.core.util.JsonUtil;

import java.io.UnsupportedEncodingException;

/**
 * An asynchronous API request (added to a Volley queue): sends the body as JSON and reads the
 * JSON answer into the data class.
 */
public class HttpRequest<T> extends Request<T> {

	private final String body;

	private final ResponseListener<T> listener;

	private final Class<T> dataClass;

	public HttpRequest(int method, String url, String body, ResponseListener<T> listener, Class<T> dataClass) {
		// The listener also serves as Volley's error listener, so failures reach it without going
		// through deliverResponse.
		super(method, url, listener);
		this.body = body;
		this.listener = listener;
		this.dataClass = dataClass;
	}

	@Override
	public String getBodyContentType() {
		return "application/json; charset=utf-8";
	}

	@Override
	public byte[] getBody() {
		try {
			return body == null ? null : body.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			T data = JsonUtil.fromJson(json, dataClass);
			if (data == null) {
				return Response.error(new ParseError(response));
			}
			// The cache entry is built from the answer's headers, so Volley's cache follows the
			// server's caching rules.
			return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}
}
