package app.transfer.model;

import app.job.AbstractJob2;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.tools.CopyOnWriteBag;

import java.util.HashMap;
import java.util.Map;

/**
 * Which jobs work on which element. A job registers each of its keys when it gets them and
 * removes them when it lets them go; listeners hear of both.
 */
public class JobRegistry {
	private final Map<ElementKey, JobGroup> groups = new HashMap<ElementKey, JobGroup>();
	private final CopyOnWriteBag listeners = new CopyOnWriteBag();

	public JobRegistry() {
	}

	public void addJobListener(JobListener listener) {
		listeners.add(listener);
	}

	/**
	 * @return the jobs registered under the element, or null when there are none
	 */
	public synchronized JobGroup getJob(ElementKey key) {
		return groups.get(key);
	}

	/** Registers the job under the key's element. */
	public void acquire(KeyKey key, AbstractJob2 job) {
		JobGroup group;
		synchronized (this) {
			group = groups.get(key.elem);
			if (group == null) {
				group = new JobGroup();
				groups.put(key.elem, group);
			}
			if (!group.add(job))
				return;
		}
		for (JobListener listener : (Iterable<JobListener>) listeners) {
			listener.onKeyJobAdded(key, group, job);
		}
	}

	/** Removes the job from the key's element. */
	public void release(KeyKey key, AbstractJob2 job) {
		synchronized (this) {
			JobGroup group = groups.get(key.elem);
			if (group == null || !group.remove(job))
				return;
			if (group.size() == 0)
				groups.remove(key.elem);
		}
		for (JobListener listener : (Iterable<JobListener>) listeners) {
			listener.onKeyJobRemoved(key, job);
		}
	}
}
