/*
 * Maps any failure from a request to an ApiException. Retrofit HTTP errors keep their status code
 * and message. Every other throwable gets NETWORK_ERROR and a message text taken from the app's
 * string resources.
 */
package com.taltatec.error;

import com.taltatec.App;
import com.taltatec.R;
import com.taltatec.model.ApiException;

import retrofit2.HttpException;

/**
 * Turns a failed request into the code and message that observers report: an HTTP error keeps
 * the server's status, anything else (no network, timeout, unreadable answer) is a network error.
 */
public class ErrorMapper {

	public static final int NETWORK_ERROR = -111;

	public static ApiException toApiException(Throwable e) {
		ApiException apiException;
		if (e instanceof HttpException) {
			HttpException httpException = (HttpException) e;
			apiException = new ApiException(e, httpException.code());
			apiException.message = httpException.message();
		} else {
			// Any failure that is not an HTTP error reaches this branch. Its message comes from
			// App's context, so App must already hold a context when this runs.
			apiException = new ApiException(e, NETWORK_ERROR);
			apiException.message = App.getInstance().getContext().getString(R.string.show_self_sdk_dialog_text_net_wrong);
		}
		return apiException;
	}
}
