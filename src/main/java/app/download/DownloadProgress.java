/*
 * Tracks how much of a download is present: blocks already cached at the start, blocks assembled
 * since, and bytes received, split into fresh and repaired. These figures give a percentage, a
 * remaining-time estimate and an idle time. The job callback is told of changes when packets
 * arrive, and also at construction if the percentage is already above zero.
 */
package app.download;

import com.lanladex.common.data.FragmentationParameters;
import com.lanladex.common.tools.MonotonicClock;
import com.lanladex.domain.content.cache.data.PartialCacheEntry;

import app.job.AbstractJob;

public class DownloadProgress {

	//Constructor
	public DownloadProgress(AbstractJob callback, PartialCacheEntry cache, FragmentationParameters fileInfo)
	{
		this.callback = callback;

		this.createdBlocks = 0;

		totalBlocks = fileInfo.getNumberOfBlocks();
		totalSize = fileInfo.getTotalSize();
		initialBlocks = cache == null? 0: cache.getPresentCount();
		
		// Each block already in the cache counts as one full block of bytes; a null cache counts
		// as nothing cached.
		bytesAvailable = (long) initialBlocks * fileInfo.getBlockSize();
		
		if (getPercent() > 0)
			this.callback.notifyProgressChanged();
	}

	private AbstractJob callback;
	private int initialBlocks, createdBlocks;
	private int totalBlocks;
	private long totalSize;
	
	private long bytesAvailable;
	private long bytesDownloaded;
	private long freshBytes, repairedBytes;
	private long lastActivity;
	
	public void updateBytesAvailable(long nbytes)
	{
		this.bytesAvailable = Math.max(bytesAvailable, nbytes);
	}
	
	public void markActivity()
	{
		this.lastActivity = MonotonicClock.elapsedMillis();
	}
	
	public void incrementCreatedBlocks()
	{
		++this.createdBlocks;
	}

	public int getCreatedBlocks() {
		return this.createdBlocks;
	}
	
	public long estimateRemaining(long timeElapsed) 
	{
		if (createdBlocks == 0)
			return Long.MAX_VALUE;
		
		// Remaining blocks are scaled by the average time per created block and cut to whole
		// seconds. For example, 100 total, 20 initial, 10 created and 5000 ms give 70*5000/10 =
		// 35000, /1000 = 35, returned as 35000.
		long estimate = ((totalBlocks - initialBlocks - createdBlocks) * timeElapsed / ((long)createdBlocks))/1000;
		return estimate * 1000;
	}
	
	public long getIdleTime()
	{
		return MonotonicClock.elapsedMillis()-lastActivity;
	}
	
	public int getPercent()
	{
		// The sum is multiplied by 100 as a long before dividing; for example, 500 available plus
		// 250 downloaded of 1000 gives 75.
		return (int)(100l * (bytesAvailable+bytesDownloaded)/totalSize);
	}

	public long getBytesAvailable() {
		return this.bytesAvailable+bytesDownloaded;
	}

	public void addDownloaded(int packetsize, boolean fresh) {
		this.lastActivity = MonotonicClock.elapsedMillis();
		this.bytesDownloaded += packetsize;
		if (fresh)
			freshBytes += packetsize;
		else
			repairedBytes += packetsize;
		this.callback.notifyProgressChanged();
	}

	public long getTotalSize() {
		return this.totalSize;
	}

	public long getFreshBytes() {
		return freshBytes;
	}
	
	public long getRepairedBytes() {
		return repairedBytes;
	}
	
	@Override
	public String toString() {
		return "Progress: initial Blocks = " + initialBlocks+
			", createdBlocks = " + createdBlocks + " of " + (totalBlocks-initialBlocks)+
			", bytes downloaded = " + bytesDownloaded +
			", size: " + getTotalSize();
	}
	
}
