/*
 * Tasks run in the order given; a task that throws does not stop later ones.
 */
package com.mobile.auth.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks one after another on one background thread.
 */
public class TaskExecutor {

	private final ExecutorService service = Executors.newSingleThreadExecutor();

	public void execute(Task task) {
		service.execute(task);
	}
}
