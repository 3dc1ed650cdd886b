// Stand-in for RxLifecycle 2's Android module (an AAR): the activity lifecycle events.
package com.trello.rxlifecycle2.android;

public enum ActivityEvent {
	CREATE,
	START,
	RESUME,
	PAUSE,
	STOP,
	DESTROY
}
