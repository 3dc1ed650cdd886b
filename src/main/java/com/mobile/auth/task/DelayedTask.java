/*
 * Schedules one repeating run of a task on its own single thread. The constructor already
 * schedules it. Each reset replaces the schedule, which pushes the next run a full delay away.
 */
package com.mobile.auth.task;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs a task every delay milliseconds, the first time one delay after it is made or reset,
 * until it is cancelled.
 */
public class DelayedTask {

	private final long delay;

	private final Task task;

	private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

	private ScheduledFuture<?> future;

	public DelayedTask(long delay, Task task) {
		this.delay = delay;
		this.task = task;
		reset();
	}

	public synchronized boolean isPending() {
		return future != null && !future.isDone();
	}

	public synchronized void reset() {
		cancel();
		// The fixed delay counts from the end of each run. delay must be above 0, and after
		// release the scheduler rejects the call.
		future = scheduler.scheduleWithFixedDelay(task, delay, delay, TimeUnit.MILLISECONDS);
	}

	public synchronized void cancel() {
		if (future != null) {
			// false lets a run already in progress finish. A cancelled future counts as done, so
			// isPending turns false.
			future.cancel(false);
		}
	}

	/** Cancels the task and ends its thread; the timer can't be used again. */
	public synchronized void release() {
		cancel();
		scheduler.shutdown();
	}
}
