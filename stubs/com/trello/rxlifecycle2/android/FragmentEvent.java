// Stand-in for RxLifecycle 2's Android module (an AAR): the fragment lifecycle events.
package com.trello.rxlifecycle2.android;

public enum FragmentEvent {
	ATTACH,
	CREATE,
	CREATE_VIEW,
	START,
	RESUME,
	PAUSE,
	STOP,
	DESTROY_VIEW,
	DESTROY,
	DETACH
}
