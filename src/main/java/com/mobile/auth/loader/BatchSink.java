/*
 * Generic over the record type, so any loader's records fit one sink shape.
 */
package com.mobile.auth.loader;

import java.util.List;

/**
 * Where a loader hands the records it reads; save answers whether the whole batch was taken.
 */
public interface BatchSink<T> {

    boolean save(List<T> batch);
}
