/*
 * Numbers threads per factory, so each pool gets its own sequence starting at 1. The atomic
 * counter keeps the numbers distinct when several threads ask for new threads at once.
 */
package com.galvavik.core.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the pool threads of one service, named after it (name-1, name-2 ...) and run as daemons
 * so that they do not keep the process alive.
 */
public class ExecutorThreadFactory implements ThreadFactory {

	private final String name;

	private final AtomicInteger count = new AtomicInteger();

	public ExecutorThreadFactory(String name) {
		this.name = name;
	}

	@Override
	public Thread newThread(Runnable runnable) {
		// incrementAndGet makes the first thread of "cached-pool" be named "cached-pool-1".
		Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
		thread.setDaemon(true);
		return thread;
	}
}
