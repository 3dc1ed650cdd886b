/*
 * Keeps a replaceable weak reference to a ResourceProvider. getReference yields null both before
 * setReference is called and after the target is collected.
 */
package com.media.resource;

import java.lang.ref.WeakReference;

public class WeakRefHolder<T extends ResourceProvider> {
    private WeakReference<T> ref;

    public void setReference(T target) {
        ref = new WeakReference<T>(target);
    }

    public boolean hasReference() {
        return getReference() != null;
    }

    protected T getReference() {
        return ref != null ? ref.get() : null;
    }
}
