/*
 * Publishes each activity lifecycle event to a BehaviorSubject so RxLifecycle transformers can end
 * streams at a chosen event. CREATE, START and RESUME are emitted after the super call, while
 * PAUSE, STOP and DESTROY are emitted before it, so subscribers see teardown before the framework
 * performs it.
 */
package com.alsania.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

public class RxActivity extends FragmentActivity implements
		LifecycleProvider<ActivityEvent> {

	/**
	 * BehaviorSubject replays the latest event to each new subscriber.
	 */
	private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject
			.create();

	public final Observable<ActivityEvent> lifecycle() {
		// hide() exposes a read-only view, so callers cannot push events.
		return lifecycleSubject.hide();
	}

	public final <T> LifecycleTransformer<T> bindUntilEvent(
			ActivityEvent event) {
		return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
	}


	@Override
	public final <T> LifecycleTransformer<T> bindToLifecycle() {
		// Ends the stream at the event opposite the current one; for example, a subscription made
		// after RESUME ends at PAUSE.
		return RxLifecycleAndroid
				.bindActivity(lifecycleSubject);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lifecycleSubject.onNext(ActivityEvent.CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		lifecycleSubject.onNext(ActivityEvent.RESUME);
	}

	@Override
	protected void onPause() {
		lifecycleSubject.onNext(ActivityEvent.PAUSE);
		super.onPause();
	}

	@Override
	protected void onStop() {
		lifecycleSubject.onNext(ActivityEvent.STOP);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		lifecycleSubject.onNext(ActivityEvent.DESTROY);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		lifecycleSubject.onNext(ActivityEvent.START);
	}
}
