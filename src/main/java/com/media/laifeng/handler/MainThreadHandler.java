/*
 * Handler bound to the looper it is given; its messages run on that looper's thread.
 */
package com.media.laifeng.handler;

import android.os.Handler;
import android.os.Looper;

/** Runs the camera's reports on the main thread. */
public class MainThreadHandler extends Handler {
	public MainThreadHandler(Looper looper) {
		super(looper);
	}
}
