package com.alsania.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import b.a.e_2;

import com.l.a.e;

/**
 * FragmentActivity that emits each lifecycle event into a subject so streams can be bound to this
 * screen's lifecycle.
 */
public class RxActivity extends FragmentActivity implements
		com.l.a.b_2<com.l.a.a.a_2> {

	private final b.a.i.a_2<com.l.a.a.a_2> lifecycleSubject = b.a.i.a_2
			.j();

	public final e_2<com.l.a.a.a_2> lifecycle() {
		return lifecycleSubject.d();
	}

	public final <T> com.l.a.c_2<T> bindUntilEvent(
			com.l.a.a.a_2 event) {
		return e.a(lifecycleSubject, event);
	}


	@Override
	public final <T> com.l.a.c_2<T> bindToLifecycle() {
		return com.l.a.a.c_2
				.a(lifecycleSubject);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lifecycleSubject.a_(com.l.a.a.a_2.CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		lifecycleSubject.a_(com.l.a.a.a_2.RESUME);
	}

	/**
	 * Pause, stop and destroy are emitted before calling super, while create, start and resume are
	 * emitted after it, so bound streams end before the activity tears down.
	 */
	@Override
	protected void onPause() {
		lifecycleSubject.a_(com.l.a.a.a_2.PAUSE);
		super.onPause();
	}

	@Override
	protected void onStop() {
		lifecycleSubject.a_(com.l.a.a.a_2.STOP);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		lifecycleSubject.a_(com.l.a.a.a_2.DESTROY);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		lifecycleSubject.a_(com.l.a.a.a_2.START);
	}
}
