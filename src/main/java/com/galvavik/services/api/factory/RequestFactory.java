/*
 * Makes two kinds of request. Asynchronous ones are HttpRequest objects tagged for a Volley queue;
 * the caller adds them to that queue. Synchronous ones are OkHttp calls wrapped in
 * HttpSyncRequest. All synchronous calls from one factory share its single OkHttpClient and that
 * client's connection pool. Text bodies go out as UTF-8 JSON and file parts as octet-stream.
 */
package com.galvavik.services.api.factory;

import com.android.volley.Request;
import com.galvavik.core.api.client.ResponseListener;
import com.galvavik.services.api.http.HttpRequest;
import com.galvavik.services.api.http.HttpSyncRequest;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/**
 * Makes the requests of the remote APIs: asynchronous ones for a Volley queue, synchronous ones
 * (plain and multipart uploads) on an OkHttp client. Methods are Volley's Request.Method values.
 */
public class RequestFactory {

	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

	private final OkHttpClient client = new OkHttpClient();

	public <T> HttpRequest<T> getRequest(int method, String url, String body, ResponseListener<T> listener, Object tag, Class<T> dataClass) {
		HttpRequest<T> request = new HttpRequest<T>(method, url, body, listener, dataClass);
		// Volley can cancel every request with the same tag together.
		request.setTag(tag);
		return request;
	}

	public <T> HttpSyncRequest<T> getSyncRequest(int method, String url, String body, Object tag, Class<T> dataClass) {
		RequestBody requestBody = body == null ? null : RequestBody.create(JSON, body);
		okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url).tag(tag);
		// OkHttp rejects POST and PUT without a body, so an empty JSON body stands in for a null
		// one. DELETE accepts null. Any other method number, HEAD included, becomes a GET and
		// drops the body.
		switch (method) {
			case Request.Method.POST:
				builder.post(requestBody != null ? requestBody : RequestBody.create(JSON, ""));
				break;
			case Request.Method.PUT:
				builder.put(requestBody != null ? requestBody : RequestBody.create(JSON, ""));
				break;
			case Request.Method.DELETE:
				builder.delete(requestBody);
				break;
			default:
				builder.get();
				break;
		}
		return new HttpSyncRequest<T>(client.newCall(builder.build()), dataClass);
	}

	public <T> HttpSyncRequest<T> getUploadSyncRequest(String url, String body, Map<String, String> formParams, Map<String, byte[]> files, Object tag, Class<T> dataClass) {
		MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
		if (body != null) {
			// The JSON body travels as a part named "body" with no file name.
			multipart.addFormDataPart("body", null, RequestBody.create(JSON, body));
		}
		if (formParams != null) {
			for (Map.Entry<String, String> param : formParams.entrySet()) {
				multipart.addFormDataPart(param.getKey(), param.getValue());
			}
		}
		if (files != null) {
			for (Map.Entry<String, byte[]> file : files.entrySet()) {
				// Each file's key serves as both its field name and its file name. Parts follow
				// the maps' iteration order.
				multipart.addFormDataPart(file.getKey(), file.getKey(), RequestBody.create(OCTET_STREAM, file.getValue()));
			}
		}
		okhttp3.Request request = new okhttp3.Request.Builder().url(url).tag(tag).post(multipart.build()).build();
		return new HttpSyncRequest<T>(client.newCall(request), dataClass);
	}
}
