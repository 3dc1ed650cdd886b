/*
 * Turns AsyncHttpResponseHandler's byte-array callbacks into string callbacks. Success and failure
 * bodies are decoded with the handler's charset, UTF-8 unless another one is passed, and then
 * handed to the abstract handleSuccess and handleFailure.
 */
package com.net.text;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public abstract class TextResponseHandler extends AsyncHttpResponseHandler {

    public TextResponseHandler() {
        this("UTF-8");
    }

    public TextResponseHandler(String charset) {
        setCharset(charset);
    }

    public abstract void handleSuccess(int statusCode, Header[] headers, String responseString);

    public abstract void handleFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
        handleSuccess(statusCode, headers, decode(responseBytes, getCharset()));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
        handleFailure(statusCode, headers, decode(responseBytes, getCharset()), error);
    }

    public static String decode(byte[] responseBytes, String charset) {
        try {
            String decoded = (responseBytes == null) ? null : new String(responseBytes, charset);
            // Strip a leading byte order mark
            if (decoded != null && decoded.startsWith("\uFEFF")) {
                return decoded.substring(1);
            } else {
                return decoded;
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("TextHttpResponseHandler", "Encoding response into string failed", e);
            return null;
        }
    }
}
