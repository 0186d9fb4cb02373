/*
 * Queue worker that runs on a low-priority daemon thread, so the thread does not keep the JVM
 * alive. Each queued object is cast to Runnable and run on that thread.
 */
package com.lanladex.domain.meta.transactions.helper;

import app.scheduling.QueueWorker;

public class DaemonTaskThread extends QueueWorker {
	private Runnable task;

	public DaemonTaskThread(String name) {
		super(name);
	}

	@Override
	protected void startThread(String name) {
		// The assertion expects startThread to run only once per worker.
		assert thread == null;
		thread = new Thread(this, name);
		thread.setDaemon(true);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	protected void runTask(Runnable task) {
		// The task is held in the field while it runs, and the field is cleared after the task
		// returns.
		this.task = task;
		this.task.run();
		this.task = null;
	}

	@Override
	protected void process(Object task) {
		runTask((Runnable) task);
	}

}
