package com.lanladex.domain.content.remote.queue;

public interface QueuedJob {

	/**
	 * Time from which on the job may be run.
	 */
	public long getNextRunTime();

	public boolean hasEnded();
	public double getPriorityAt(long t);
	public boolean isRunning();
	public void stop(EReasonNotRunning reason);
	public void run(Preemptible callback);
}
