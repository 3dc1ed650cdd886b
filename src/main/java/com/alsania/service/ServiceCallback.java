/*
 * Receives a finished request's results as one variable-length argument list.
 */
package com.alsania.service;

/**
 * A service that RequestDispatcher hands the result of a request to: the action, the parsed
 * response and the request's extra argument.
 */
public interface ServiceCallback {

	void onResponse(Object... values);
}
