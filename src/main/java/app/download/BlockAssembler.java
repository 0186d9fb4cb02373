/*
 * Takes fragments of a file, marks each finished block in a bitmap, and decodes and writes those
 * blocks into a partial cache entry on a background thread. The constructor builds the decoder and
 * starts that thread. onComplete marks a block and queues its index in pending. The pending list
 * is also the lock and wait monitor shared by onComplete, the worker loop and stop. stop clears
 * running, wakes the worker and waits until runAssembly sets finished, so blocks already queued
 * are still written before the loop returns.
 */
package app.download;

import com.lanladex.common.data.BitArray;
import com.lanladex.common.data.FragmentationParameters;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.tools.FormatUtils;
import com.lanladex.common.tools.MonotonicClock;
import com.lanladex.domain.content.cache.data.PartialCacheEntry;
import com.lanladex.domain.content.remote.download.job.FileDownloadJob;

import app.progress.CompletionListener;
import chunks.LineCache;
import fec.bench.FecCodec;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;

import lombok.SneakyThrows;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import solrira.exception.BasicFileOperationDatabaseException;
import solrira.exception.DatabaseClosedDatabaseException;

public class BlockAssembler implements CompletionListener {

	private static final Log LOG = LogFactory.getLog("com.lanladex.domain.content.remote.download.job.assembling.BlockAssembler.general");

	/**
	 * The worker thread starts only after every field that runAssembly reads is set, including
	 * verify.
	 */
	public BlockAssembler(DownloadProgress progress, HashKey hash, PartialCacheEntry cache, FragmentationParameters fileInfo, int version, FileDownloadJob owner, boolean verify) throws InterruptedException, BasicFileOperationDatabaseException {
		assert owner != null;
		this.progress = progress;
		this.pending = new LinkedList();
		this.owner = owner;
		this.cache = cache;
		this.fileInfo = fileInfo;
		this.bitmap = cache.getBlockBitmap();
		this.decoder = new LineCache(this, hash, bitmap, fileInfo, version);
		
		// updateBytesAvailable keeps the larger value, so the decoder's size only raises the
		// figure computed from blocks already cached.
		this.progress.updateBytesAvailable(decoder.getSize());
		this.startTime = MonotonicClock.elapsedMillis();
		this.verify = verify;
		start();
	}

	private FileDownloadJob owner;
	private PartialCacheEntry cache;
	private LineCache decoder;
	private FragmentationParameters fileInfo;
	private BitArray bitmap;
	
	private boolean running = false;
	private boolean finished = false;
	private boolean cancelled = false;
	private boolean writing = false;

	private long startTime;
	private long lastBlockTime = 0;
	
	private boolean firstBlockReceived = false;
	private long timeToFirstBlock;
	private DownloadProgress progress;

	private boolean verify = true;
	
	private void start()
	{
		assert !running;
		
		running = true;
		thread = new AssemblerThread(this);
		// Priority 2 is below Thread.NORM_PRIORITY of 5, so assembly yields to normal-priority
		// threads.
		thread.setPriority(2);
		thread.setName("Block Assembler");
		thread.start();
	}
	
	private void storeBlock(FecCodec codec, int ord, int[] indexes, ByteBuffer[] bufs) throws IOException
	{
		// The fragments that the decoder gathered into indexes and bufs are decoded into one whole
		// block before it is written at index ord.
		byte[] block = codec.decodeBuffers(indexes, bufs);
		cache.writeBlock(ord, block);
	}

	public BitArray getBitmap()
	{
		return bitmap;
	}
	
	public void onComplete(int v, boolean fresh)
	{
		LOG.debug("completed block" +v + ", freshlydownloaded=" +fresh);
		// Only the first block that arrives fresh sets timeToFirstBlock; blocks reported with
		// fresh false never set it.
		if (!this.firstBlockReceived && fresh) {
			this.firstBlockReceived = true;
			this.timeToFirstBlock = MonotonicClock.elapsedMillis() - this.startTime;
		}
		
		synchronized(pending)
		{
			// Checking and setting the bitmap under the lock means a block reported twice is
			// queued and written only once.
			if (!bitmap.isSet(v))
			{
				bitmap.set(v);
				pending.add(Integer.valueOf(v));
				pending.notifyAll();
			}
		}
	}

	private Thread thread;
	
	public long getElapsed()
	{
		// Before any block is written, lastBlockTime is 0, so time counts from startTime;
		// afterwards it counts from the last block written.
		if (lastBlockTime == 0)
			return MonotonicClock.elapsedMillis() - startTime;
		else
			return MonotonicClock.elapsedMillis() - lastBlockTime;
	}
	
	@SneakyThrows(InterruptedException.class)
	public void stop(boolean cancelled)
	{
		// Once running is false, later calls return at once without waiting.
		if ( !running )
			return;

		synchronized(pending)
		{
			this.cancelled = cancelled;
			running = false;
			pending.notifyAll();
			// Waits until runAssembly's outer finally sets finished; cancelled is stored first, so
			// the flushStore call can read it.
			while (!this.finished)
				pending.wait();
		}
	}
	
	private LinkedList pending;

	public void runAssembly() throws InterruptedException {
		try
		{
			// short delay before assembling starts
			Thread.sleep(200);
			// One codec is reused for every block, built from the file's m, n and unit size.
			FecCodec codec = new FecCodec(fileInfo.getM(), fileInfo.getN(), fileInfo.getUnitSize(), false, verify);
			cache.open(true);
			// While writing is true, isFinished expects the assembler's own open of the cache to
			// be counted.
			writing = true;
			try
			{
				int block = -1;
				int[] indexes = new int[fileInfo.getM()];
				ByteBuffer[] bufs = new ByteBuffer[fileInfo.getM()];
				
				while(true)
				{
					synchronized (pending)
					{
						// Takes the oldest queued index and returns only when the queue is empty
						// and running is false, so stop lets the queue drain first.
						while(true)
						{
							if (!pending.isEmpty())
							{
								block = ((Integer)(pending.removeFirst())).intValue();
								break;
							}
							else if (!running)
								return;
							else
								pending.wait();
						}
					}
					
					assert(block != -1);
					decoder.assemble(block, indexes, bufs);
					
					storeBlock(codec, block, indexes, bufs);
					onBlockWritten();
				}
			}
			finally
			{
				// The cache is closed and the decoder flushed on every exit, and the stored
				// cancelled flag is passed to the flush.
				writing = false;
				cache.close();
				decoder.flushStore(cancelled);
			}
		}
		catch (DatabaseClosedDatabaseException e)
		{
			owner.fail(e);
		} catch (IOException e) {
			owner.fail(e);
		} finally {
			// finished is set even when an exception ends the loop, so a caller blocked in stop is
			// always woken.
			synchronized (pending)
			{
				this.finished = true;
				pending.notifyAll();
			}
		}
	}

	private void onBlockWritten() {
		progress.incrementCreatedBlocks();
		lastBlockTime = MonotonicClock.elapsedMillis();
	}

	public boolean isFinished() {
		int v = cache.getOpenCount();
		// While writing, the assembler holds one open itself, so an open count of 1 means
		// finished; otherwise the count must be 0.
		return writing? v == 1: v == 0;
	}

	public boolean hasBlock(int i) {
		return bitmap.isSet(i);
	}

	public long getTimeToFirstBlock() {
		return timeToFirstBlock;
	}

	public void addBlockData(short fragIndex, int blockIndex, ByteBuffer pendingReceivedData) {
		try {
			this.decoder.storePacket(fragIndex, blockIndex, pendingReceivedData, false);
		} catch (DatabaseClosedDatabaseException e) {
			owner.fail(e);
		}
	}

	/**
	 * The decoder's group state is added to a clone, so the shared bitmap is left unchanged.
	 */
	public BitArray getBlockCopy(short tick) {
		BitArray res = this.getBitmap().clone();
		this.decoder.copyGroupState(tick, res);
		return res;
	}

	@Override
	public String toString() {
		String s ="";
		
		s += "BlockAssembler: rec first block = " + this.firstBlockReceived +
				", time to first block = " + this.timeToFirstBlock + 
				", running = " + FormatUtils.formatTimeSpan(MonotonicClock.elapsedMillis() - this.startTime);
		s += "\n" + this.decoder.getCounter().getInfo();
		return s;
	}
}
