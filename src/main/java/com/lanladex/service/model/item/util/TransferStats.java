/*
 * Holds a running file count and byte size for a transfer, plus a timed-out flag and a start time
 * taken at construction.
 */
package com.lanladex.service.model.item.util;

import com.lanladex.common.tools.MonotonicClock;

public class TransferStats {
	long size, count;	
	boolean timedOut;
	long startTime=MonotonicClock.elapsedMillis();	

	/**
	 * For one file, use count=1
	 */
	public TransferStats(long count, long size){
		this.count= count;		
		this.size= size;
		timedOut=false;
	}

	/**
	 * For one file, use count=1
	 */
	public TransferStats(long size){
		this.size= size;		
		this.count=1;
		timedOut=false;
	}
	
	public TransferStats() {
		size = 0;
		count = 0;
		timedOut=false;
	}

	public void addCount(long count) {
		this.count += count;
	}

	public void addSize(long size2) {
		this.size += size2;
	}
	
	public void setTimedOut(boolean timedOut){
		this.timedOut = timedOut;
	}
	
	public boolean isTimedOut(){
		return timedOut;
	}

	public long getCount() {
		return count;
	}

	public long getSize() {
		return size;
	}
	
	public boolean isWithinDeadline(){		
		// More than 400 ms since construction marks the stats timed out; at exactly 400 ms it is
		// still within the deadline.
		if ((MonotonicClock.elapsedMillis()-startTime)>400){
			this.timedOut=true;
			return false;
		} else {
			return true;
		}		
	}

}
