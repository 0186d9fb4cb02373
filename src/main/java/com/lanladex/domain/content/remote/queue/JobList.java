/*
 * Holds jobs in an unsynchronized list and picks the job with the highest priority at a given
 * time; getJobs returns the live list, not a copy.
 */
package com.lanladex.domain.content.remote.queue;

import java.util.ArrayList;

public class JobList {

	private ArrayList entries = new ArrayList();
	
	public void add(QueuedJob item) {
		entries.add(item);
	}
	
	public void remove(QueuedJob item) {
		entries.remove(item);
	}
	
	public ArrayList getJobs() {
		return entries;
	}
	
	
	public int size() {
		return entries.size();
	}
	
	public QueuedJob getBestJob(long now) {
		QueuedJob best = null;
		// Double.MIN_VALUE is the smallest positive double, so a job with zero or negative
		// priority is never chosen, and the result is null if no job is positive.
		double pr = Double.MIN_VALUE;
    	for (Object item : entries) {
    		QueuedJob current = (QueuedJob)item;
    		double currentPriority = current.getPriorityAt(now);
    		if (currentPriority > pr) {
    			best = current;
    			pr = currentPriority;
    		} else if (current.isRunning() && currentPriority == pr) {
    			//if two jobs have equal priority, and one is already started, always use the started job
    			best = current;
    			pr = currentPriority;
    		}
    	}
    	return best;
	}
}
