/*
 * Wraps a request stream so it runs on the io pool, delivers to the main thread and ends with the
 * caller's lifecycle.
 */
package com.taltatec.rx;

import com.trello.rxlifecycle2.LifecycleProvider;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs a request off the main thread, hands its answer to the main thread, and ends it with the
 * lifecycle of the screen that made it.
 */
public class ObservableHelper {

	public static <T> Observable<T> bind(Observable<T> observable, LifecycleProvider provider) {
		// subscribeOn moves the upstream work to the io pool wherever it sits in the chain.
		// observeOn only moves the steps after it, so the lifecycle binding and the subscriber
		// both receive on the main thread.
		return observable.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.compose(provider.<T>bindToLifecycle());
	}
}
