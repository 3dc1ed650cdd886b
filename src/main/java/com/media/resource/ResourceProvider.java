/*
 * Empty marker type bounding what WeakRefHolder may hold.
 */
package com.media.resource;

public interface ResourceProvider {
}
