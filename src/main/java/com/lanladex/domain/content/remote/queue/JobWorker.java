/*
 * Daemon thread that starts itself when constructed and loops forever. Each pass it takes either
 * the queue's next job or the job it was told to switch to, runs that job with itself as the
 * preemption callback, then puts the job back in the queue. While paused it waits on its own
 * monitor until setPaused notifies it. shutdown interrupts the thread, which ends the loop when
 * the thread is blocked waiting.
 */
package com.lanladex.domain.content.remote.queue;

import lombok.SneakyThrows;

public class JobWorker extends Thread implements Preemptible {

	private final JobQueue queue;
	
	private int lastUpdateCount = 0;
	private QueuedJob currentJob;
	private QueuedJob pendingJob;
	private volatile boolean paused = false;
	
	public JobWorker(JobQueue queue, String name) {
		super(name);
		this.queue = queue;
		setDaemon(true);
		start();
	}
	
	@Override
	public void run() {
		try {
			while (true) {
				if (paused) {
					synchronized (this) {
					    while (paused) {
					        wait();
					    }
					}
				} else {
					if (pendingJob == null) {
					    currentJob = null;
					    currentJob = queue.takeNext();
					} else {
						currentJob = pendingJob;
						pendingJob = null;
					}
					currentJob.run(this);
				
					// Every job returns to the queue after running, whether it finished or was
					// preempted; enqueue drops any job that reports hasEnded.
					queue.enqueue(currentJob);
				}
			}
		} catch (InterruptedException e) {
		}
	}

	@Override
	@SneakyThrows
	public void checkPreemption() {
		int contextUpdateCount = this.queue.getUpdateCount();
		// Only searches for a better job when the queue's update count has grown since the last
		// check, so repeated calls between queue changes do nothing.
		if (contextUpdateCount > lastUpdateCount) {
			lastUpdateCount = contextUpdateCount;
			QueuedJob actionToStart = queue.stealBetterJob(currentJob);
			
			if (actionToStart != null) {
				// The stolen job is stored before throwing, so the next loop pass runs it instead
				// of taking from the queue. The exception tells the current job to rest with
				// reason PREEMPTED.
				pendingJob = actionToStart;
				throw new JobStoppedException(EJobState.RESTING, EReasonNotRunning.PREEMPTED);
			}
		}
	}

	public boolean hasCurrentJob() {
		return currentJob != null;
	}

	public QueuedJob getCurrentJob() {
		return currentJob;
	}

	public void shutdown() {
		this.interrupt();
	}
	
	public synchronized void setPaused(boolean paused) {
		this.paused = paused;
		notifyAll();
	}
	
	public boolean isPaused() {
		return paused;
	}
	
	@Override
	public String toString() {
		return getName()+", current job " + getCurrentJob();
	}
}
