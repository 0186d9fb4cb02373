package app.transfer.model;

import app.job.AbstractJob2;

import java.util.ArrayList;
import java.util.List;

/**
 * The jobs registered under one element.
 */
public class JobGroup {
	private final List<AbstractJob2> jobs = new ArrayList<AbstractJob2>();

	synchronized boolean add(AbstractJob2 job) {
		if (jobs.contains(job))
			return false;
		return jobs.add(job);
	}

	synchronized boolean remove(AbstractJob2 job) {
		return jobs.remove(job);
	}

	public synchronized AbstractJob2[] getJobs() {
		return jobs.toArray(new AbstractJob2[jobs.size()]);
	}

	public synchronized int size() {
		return jobs.size();
	}

	public synchronized String toString() {
		return "JobGroup" + jobs;
	}
}
