package com.mobile.auth.task;

/**
 * A piece of work run by a TaskExecutor or a DelayedTask.
 */
public interface Task extends Runnable {
}
