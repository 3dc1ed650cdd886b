package com.galvavik.core.api.request;

/**
 * A request to the room services: the parameters it sends.
 */
public interface Request {
}
