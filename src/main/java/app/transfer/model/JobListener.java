package app.transfer.model;

import app.job.AbstractJob2;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;

/**
 * Told when the {@link JobRegistry} registers a job under a key or removes it.
 */
public interface JobListener {

	void onElementJobAdded(ElementKey key, JobGroup jobGroup, AbstractJob2 job);

	void onElementJobRemoved(ElementKey key, JobGroup jobGroup, AbstractJob2 job);

	void onKeyJobAdded(KeyKey key, JobGroup jobGroup, AbstractJob2 job);

	void onKeyJobRemoved(KeyKey key, AbstractJob2 job);
}
