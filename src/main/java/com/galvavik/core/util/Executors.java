/*
 * Thin wrappers over java.util.concurrent.Executors, which must be written out in full because
 * this class has the same simple name. The one-argument and no-argument forms build a new
 * ExecutorThreadFactory on every call, so each pool's thread numbers start again at 1.
 */
package com.galvavik.core.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * The thread pools of the caches; without a thread factory their threads are named after the
 * pool kind.
 */
public class Executors {

	public static ExecutorService newCachedThreadPool() {
		// Threads are created on demand and reused while idle; their names look like
		// cached-pool-1, cached-pool-2.
		return newCachedThreadPool(new ExecutorThreadFactory("cached-pool"));
	}

	public static ExecutorService newCachedThreadPool(ThreadFactory threadFactory) {
		return java.util.concurrent.Executors.newCachedThreadPool(threadFactory);
	}

	public static ScheduledExecutorService newScheduledThreadPool(int corePoolSize) {
		// Threads are named scheduled-pool-1 and onward, and corePoolSize is passed on unchanged.
		return newScheduledThreadPool(corePoolSize, new ExecutorThreadFactory("scheduled-pool"));
	}

	public static ScheduledExecutorService newScheduledThreadPool(int corePoolSize, ThreadFactory threadFactory) {
		return java.util.concurrent.Executors.newScheduledThreadPool(corePoolSize, threadFactory);
	}
}
