package com.galvavik.core.api.client;

/**
 * A call to the remote API that failed.
 */
public class APIException extends Exception {
}
