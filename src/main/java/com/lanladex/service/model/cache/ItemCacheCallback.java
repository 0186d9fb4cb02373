/*
 * Turns job-added and job-removed notifications from the transfer node index into transfer state
 * updates on cached items. Jobs for keys with no cached item are ignored, and the key-pair
 * variants act on the pair's elem key.
 */
package com.lanladex.service.model.cache;

import app.job.AbstractJob2;
import app.transfer.model.JobGroup;
import app.transfer.model.JobListener;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.service.model.item.obtained.BaseItem;

public class ItemCacheCallback implements JobListener {
	private ItemCache cache;

	public ItemCacheCallback(ItemCache cache) {
		this.cache = cache;
	}


	public void onElementJobAdded(ElementKey key, JobGroup jobGroup, AbstractJob2 job) {
		BaseItem item = (BaseItem) cache.getItemByKey(key);
		if (item != null) {
			item.setTransferState(jobGroup, job);
		}
	}


	public void onElementJobRemoved(ElementKey key, JobGroup jobGroup, AbstractJob2 job) {
		BaseItem item = (BaseItem) cache.getItemByKey(key);
		if (item != null) {
			item.onTransferFinished(job);
		}
	}

	public void onKeyJobAdded(KeyKey key, JobGroup jobGroup, AbstractJob2 job) {
		onElementJobAdded(key.elem, jobGroup, job);
	}

	/**
	 * Unlike onKeyJobAdded, this does not delegate, but it takes the same steps as
	 * onElementJobRemoved for the pair's elem key.
	 */
	public void onKeyJobRemoved(KeyKey key, AbstractJob2 job) {
		BaseItem item = (BaseItem) cache.getItemByKey(key.elem);
		if (item != null) {
			item.onTransferFinished(job);
		}
	}

}
