package com.lanladex.domain.content.remote.queue;

import com.lanladex.common.tools.MonotonicClock;

import java.util.ArrayList;

import lombok.SneakyThrows;

/**
 * Queue of jobs waiting to be run.
 */
public class JobQueue {

	private int updateCount = 0;
	private JobList jobs = new JobList();
	
	/**
	 * Jobs that have already ended are dropped silently; each add bumps updateCount so running
	 * workers can notice it in checkPreemption.
	 */
	public synchronized void enqueue(QueuedJob job) {
		if (!job.hasEnded()) {
			jobs.add(job);
			updateCount++;
			notifyAll();
		}
	}
	
	/**
	 * Stops all jobs in the JobQueue with the given reason.
	 */
	public synchronized void stopAll(EReasonNotRunning reason) {
		// Jobs are only asked to stop; they stay in the queue.
		for (QueuedJob job : (ArrayList<QueuedJob>) jobs.getJobs()) {
			job.stop(reason);
		}
		wake();
	}
	
	public synchronized void wake() {
		updateCount++;
		notifyAll();
	}
	
	/**
	 * Blocks if queue is empty or best item cannot be run yet.
	 * The chosen item is then removed from the queue.
	 */
	@SneakyThrows
	public synchronized QueuedJob takeNext() {
	    while (true) {
	    	long now = MonotonicClock.elapsedMillis();
	    	// Re-evaluated each pass because priorities depend on the current time and the queue
	    	// may have changed.
	    	QueuedJob item = jobs.getBestJob(now);
	    	if (item == null) {
	    		// Waits until enqueue, wake or stopAll calls notifyAll.
	    		wait();
	    		continue;
	    	}

		    long nextTime = item.getNextRunTime();
		    
		    if (nextTime <= now) {
		    	jobs.remove(item);
		    	return item;
		    }
		    long waitTime = nextTime - now;
		    // Always positive here, so this never turns into an unbounded wait(0); waking early
		    // just re-runs the selection.
		    wait(waitTime);
	    }
	}
	
	/**
	 * For clients asking if the JobQueue changed in the meantime
	 */
	public synchronized int getUpdateCount() {
		return updateCount;
	}
	
	public synchronized QueuedJob stealBetterJob(QueuedJob current) {
		assert current != null;
		QueuedJob queueItem = findBetterJob(current);
		if (queueItem != null) {
			jobs.remove(queueItem);
		}
		return queueItem;
	}
	
	/**
	 * Below 3.0 a candidate never preempts. From 3.0 up to 4.0 it must cross a tenth boundary:
	 * 3.50 beats 3.49 (35 > 34), but 3.45 does not beat 3.41 (both 34). From 4.0 up, any strictly
	 * higher priority wins.
	 */
	private QueuedJob findBetterJob(QueuedJob current) {
		long now = MonotonicClock.elapsedMillis();
		QueuedJob candidate = jobs.getBestJob(now);
		if (candidate != null) {
			double currentPriority = current.getPriorityAt(now);
			double candidatePriority = candidate.getPriorityAt(now);
			if (candidatePriority >= 4.0) {
				//always interrupt if the current job has a lower priority
				if (candidatePriority > currentPriority) {
					return candidate;
				}
			} else if (candidatePriority >= 3.0) {
				//interrupt at border of priority
				if ((int)(candidatePriority * 10) > (int)(currentPriority * 10)) {
					return candidate;
				}
			}
		}
		return null;
	}
	
	public String toString() {
		return "Queue";
	}

	/** A copy of the jobs waiting in the queue. */
	public synchronized ArrayList getJobs() {
		return new ArrayList(jobs.getJobs());
	}

	public int size() {
		return jobs.size();
	}
}
