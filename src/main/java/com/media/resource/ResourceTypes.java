/*
 * Groups the ready-listener contract and a holder class bound to that listener type.
 */
package com.media.resource;

public interface ResourceTypes {
    public interface ResourceReadyListener extends ResourceProvider {
        void onReady();
    }

    public abstract class WeakActivityHolder extends WeakRefHolder<ResourceReadyListener> {

    }
}
