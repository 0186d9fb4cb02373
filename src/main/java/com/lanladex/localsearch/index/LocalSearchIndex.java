package com.lanladex.localsearch.index;

import com.lanladex.common.domain.ElementKey;

import java.util.HashMap;
import java.util.Map;

import walk.TreeWalker;

/**
 * Index used for local search over an item hierarchy, providing
 * weight-ranked search results per field.
 *
 */
public class LocalSearchIndex  {
	
	/* True once the indexation has completed */
	private boolean completed;
	
	private ItemIndexer indexer;
	/* This object walks over the hierarchy and feeds the indexer */
	private TreeWalker runner;
	/* The buckets, one prefix term index per field id */
	private Map buckets = new HashMap();
	
	public LocalSearchIndex(ElementKey bucketName)
	{
		// One bucket per field id 0 to 6. getBucket returns null for any other id.
		byte [] bucketIds={0,1,2,3,4,5,6};
		
		for (byte bucketId : bucketIds) {
			PrefixTermIndex bucket= new PrefixTermIndex();
			// Keys are autoboxed to Byte, so lookups must also use a Byte; an Integer key would
			// never match.
			buckets.put(bucketId,bucket);
		}
		this.completed=false;
		indexer=new ItemIndexer(this);
		runner=new TreeWalker(indexer, bucketName);
		
	}
	
	public synchronized void refresh()
	{
		// A new walk starts only after the last one completed or when the walker is idle, so
		// repeated calls do not restart a running walk. completed is cleared so that isComplete
		// reports false during the walk.
		if (completed || !runner.isRunning())
		{
			completed=false;
			runner.visit();
		}
	}
	
	/**
	 * @return True if there is no indexation currently running
	 */
	public synchronized boolean isComplete()
	{
		return this.completed;
	}
	/**
	 * Returns the {@link PrefixTermIndex} that service queries for a given id
	 * @param bucketId
	 * @return The term index
	 */
	public PrefixTermIndex getBucket ( byte bucketId  )
	{
		return (PrefixTermIndex) buckets.get(new Byte(bucketId));
	}

	/**
	 * Sets the {@link #completed} flag
	 */
	public synchronized void markCompleted() {
		this.completed=true;
		// Wakes any thread waiting on this index for the indexation to finish.
		this.notifyAll();
	}




}
