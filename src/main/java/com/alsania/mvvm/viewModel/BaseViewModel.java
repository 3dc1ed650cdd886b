/*
 * Base ViewModel that also observes a lifecycle: its create, resume and destroy hooks are empty
 * and are reached through the matching lifecycle adapter. The callback passed to setCallback is
 * held only through a WeakReference, so the model does not keep it alive.
 */
package com.alsania.mvvm.viewModel;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModel;

import com.common.base.LifecycleCallback;

import java.lang.ref.WeakReference;

public class BaseViewModel extends ViewModel implements LifecycleObserver {

    private WeakReference<LifecycleCallback> callbackRef ;
    @OnLifecycleEvent(value = Lifecycle.Event.ON_CREATE)
    void onCreate() {
    }
    @OnLifecycleEvent(value = Lifecycle.Event.ON_RESUME)
    void onResume() {
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }

    public void setCallback(LifecycleCallback callback) {
        this.callbackRef = new WeakReference<>(callback);
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
    }
}
