/*
 * Blocks the calling thread for the whole round trip, so it must not run on the UI thread. OkHttp
 * lets a Call execute only once, so execute can succeed once per request.
 */
package com.galvavik.services.api.http;

import com.galvavik.core.util.JsonUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * A synchronous API request: execute runs it on the calling thread and reads the JSON answer
 * into the data class.
 */
public class HttpSyncRequest<T> {

	private final Call call;

	private final Class<T> dataClass;

	public HttpSyncRequest(Call call, Class<T> dataClass) {
		this.call = call;
		this.dataClass = dataClass;
	}

	public T execute() throws IOException {
		Response response = call.execute();
		try {
			if (!response.isSuccessful()) {
				// A non-2xx answer becomes an IOException such as "HTTP 404 Not Found", and its
				// body is never parsed.
				throw new IOException("HTTP " + response.code() + " " + response.message());
			}
			T data = JsonUtil.fromJson(response.body().string(), dataClass);
			if (data == null) {
				throw new IOException("unreadable answer");
			}
			return data;
		} finally {
			// Closing in finally releases the connection even when the status check or the parse
			// throws.
			response.close();
		}
	}
}
