/*
 * Runs the download of one file as a job. load() fetches the fragment list, rejects it when it has
 * fewer than getM() entries, and builds the block assembler and transfer handler that later steps
 * share. Each doRun() pass first checks for reactive completion and stalls, then starts server
 * transfers up to the free slots from TransferStats, and when allowed starts node prefetches and
 * trims server requests by the overload. Stops arrive as JobStoppedException: applyStop asks for a
 * list check of missing fragments and samples stats once, and unload cancels transfers and drops
 * the objects made by load.
 */
package com.lanladex.domain.content.remote.download.job;

import bus.Sampler;
import chunk.SignedChunk;
import app.content2.ContentService;
import app.download.BlockAssembler;
import app.download.DownloadProgress;
import fragments.FragmentList;
import app.job.AbstractJob;
import app.listcheck.ListCheckRequester;
import app.logging.ErrorReporter;
import lombok.SneakyThrows;
import app.messages.TransferState;
import preferences.Settings;
import app.storage.StorageNodeConnection;
import core.SystemInfo;
import app.transfer.FileContent;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.domain.NameCodec;
import com.lanladex.common.tools.FormatUtils;
import com.lanladex.common.tools.MonotonicClock;
import com.lanladex.domain.content.filecontent.exception.ContentUnavailableDownloadException;
import com.lanladex.domain.content.remote.queue.EJobState;
import com.lanladex.domain.content.remote.queue.EReasonNotRunning;
import com.lanladex.domain.content.remote.queue.JobStoppedException;

import java.io.IOException;

import solrira.exception.BasicFileOperationDatabaseException;

public class FileDownloadJob extends AbstractJob {
	private DownloadProgress progress;
	private BlockAssembler fragmentCache;

	private StorageNodeConnection transferService;

	private FileContent contentSource;

	private FragmentList fragmentList = null;

	/**
	 * When true, doRun never starts node prefetches and never trims server transfers.
	 */
	private final boolean noExtraRequests;

	private TransferStats bandwidthStats;
	
	/**
	 * Package-visible so ResumeSeekAction can call updatePriority; it is null before load and
	 * after unload.
	 */
	TransferHandler transferHandler;

	/**
	 * Keeps reportStats to at most one sample per job.
	 */
	private boolean reported = false;

	public FileDownloadJob(FileContent fileContent, long startTime,
			boolean noExtraRequests, KeyKey... keys) {
		// The status passed to the superclass is a ReactiveBandwidthControl, which is what the
		// cast in getStatus relies on.
		super(((SignedChunk)fileContent.getContent()), fileContent.getOrCreateCache(),
				new ReactiveBandwidthControl(startTime), keys);
		this.noExtraRequests = noExtraRequests;
		bandwidthStats = new TransferStats(((SignedChunk)fileContent.getContent()).getContent());
		this.contentSource = fileContent;

		progress = new DownloadProgress(this, fileContent.getOrCreateCache(), ((SignedChunk)fileContent.getContent()).getContent());
		init();
	}

	@Override
	public ReactiveBandwidthControl getStatus() {
		return (ReactiveBandwidthControl) super.getStatus();
	}

	/**
	 * A job that is not running gets reactive mode at once, so its priority can rise before it
	 * runs; the priority change itself is queued as ResumeSeekAction, which needs transferHandler
	 * to be set when it runs.
	 */
	public void seekToFragment(int fragment) {
		synchronized (state) {
			if (!state.isRunning()) {
				getStatus().enableReactive();
				notifyStatusChanged();
			}

			enqueue(new ResumeSeekAction(this, fragment));
		}
	}

	/**
	 * A complete cache always ends the job as FINISHED. In reactive mode, once the assembler is
	 * finished, at least 10 blocks exist and the block at the handler's current priority is
	 * present, an unscheduled job stops with REACTIVE_SATISFIED, while a scheduled one just leaves
	 * reactive mode and keeps downloading.
	 */
	@SneakyThrows
	void checkReactiveCompletion() {
		if (getCache().isComplete())
			throw new JobStoppedException(EJobState.FINISHED);
		if (getStatus().isReactive()) {
			if (isCacheReady() && progress.getCreatedBlocks() >= 10) {
				if (fragmentCache.hasBlock(transferHandler.getPriority())) {
					if (!getStatus().isScheduled()) {
						throw new JobStoppedException(EJobState.FINISHED,
								EReasonNotRunning.REACTIVE_SATISFIED);
					}
					getStatus().disableReactive();
				}
			}
		}
	}

	private boolean isCacheReady() {
		return fragmentCache.isFinished();
	}

	/**
	 * Capped at 99 until the cache is complete, so 100 means done: a progress percent of 100 with
	 * an incomplete cache still reports 99.
	 */
	@Override
	public int getProgress() {
		if (getCache().isComplete())
			return 100;
		if (progress == null)
			return 0;
		return Math.min(99, progress.getPercent());
	}

	@Override
	public long getBytesDone() {
		return progress.getBytesAvailable();
	}

	/**
	 * The first forced update comes 5 seconds after construction; isForced then moves the deadline
	 * 1 second past each forced call.
	 */
	private long nextProgressTime = 5000L + MonotonicClock.elapsedMillis();

	@Override
	protected boolean isForced() {
		if (progress == null)
			return false;
		long currentTime = MonotonicClock.elapsedMillis();
		if (currentTime > nextProgressTime) {
			nextProgressTime = currentTime + 1000L;
			return true;
		}
		return false;
	}

	/**
	 * The remaining-time estimate is added only while running and after at least one block exists,
	 * since the estimate is based on blocks created so far.
	 */
	@Override
	public String getProgressText() {
		if (state.isRunning() && progress.getCreatedBlocks() > 0) {
			return super.getProgressText()
					+ " - "
					+ FormatUtils.formatTimeSpan(progress.estimateRemaining(state
							.getElapsedTime()));
		} else {
			return super.getProgressText();
		}
	}

	/**
	 * Failures map to stop states: too few list entries becomes FAILED with
	 * FORCED_BECAUSE_OFFLINE, a database error becomes FAILED with IO_EXCEPTION, and an
	 * IOException becomes RESTING. For example, with getM() of 10 and 8 list entries the job
	 * fails.
	 */
	@Override
	@SneakyThrows
	protected void load() {
		try {
			fragmentList = contentSource.fetchDownload(true, getKeys());
			if (fragmentList.getTotalCount() < ((SignedChunk)contentSource.getContent()).getContent().getM()) {
				throw new ContentUnavailableDownloadException("Only "
						+ fragmentList.getTotalCount()
						+ " entries in fragment list for " + getHashKey() + ", but "
						+ ((SignedChunk)contentSource.getContent()).getContent().getM()
						+ " are needed");
			}

			try {
				progress.markActivity();
				transferService = Settings.getInstance().getStorageConnection();

				SignedChunk content = (SignedChunk) getReference();
				fragmentCache = new BlockAssembler(
						progress, content.getHashKey(), getCache(), content.getContent(), fragmentList.getSize(), this,
						active);

				transferHandler = new TransferHandler(this, bandwidthStats,
						content.getHashKey(), content.getContent().getFragSize(),fragmentCache,
						transferService, fragmentList, progress);
				// The rate limit uses the same M that load requires as the minimum number of list
				// entries.
				transferService.setRateLimit(content.getContent().getM());
			} catch (BasicFileOperationDatabaseException e) {
				throw new JobStoppedException(EJobState.FAILED, EReasonNotRunning.IO_EXCEPTION, e);
			}
		} catch (ContentUnavailableDownloadException e) {
			throw new JobStoppedException(EJobState.FAILED,
					EReasonNotRunning.FORCED_BECAUSE_OFFLINE, e);
		} catch (IOException e) {
			throw new JobStoppedException(EJobState.RESTING,
					EReasonNotRunning.FORCED_BECAUSE_OFFLINE, e);
		}
	}

	/**
	 * Counts print as -1 when no fragment list is loaded; checkTimeout uses this text as the
	 * failure message.
	 */
	public String getDebugInfo() {
		String result = progress + "\n" + fragmentCache;
		result += ("\n" + SystemInfo.getInstance()
				.getTransferPool());
		result += ("\nserver frags: "
				+ (fragmentList == null ? -1 : fragmentList.getServerCount())
				+ ", node frags: "
				+ (fragmentList == null ? -1 : fragmentList.getNodeCount())
				+ ", low BW DL: " + bandwidthStats.isLowBandwidth());
		result += "\n" + transferHandler;
		result += "\n" + state;
		result += "\n" + ErrorReporter.dumpThreads(false, false);
		return result;
	}

	/**
	 * Sampling needs a user (rootKey or a key), a transfer handler (so load succeeded and unload
	 * has not run) and a FAILED or FINISHED stop. The user is rootKey if set, else the first key's
	 * user; the first-block time is -1 without an assembler and -2 once low bandwidth was
	 * triggered.
	 */
	public void reportStats(JobStoppedException exception) {
		if (reported)
			return;
		KeyKey[] keys = getKeys();
		if (keys.length > 0 || ContentService.rootKey != null) {
			if (transferHandler != null) {
				if (isReportable(exception)) {
					ElementKey user = ContentService.rootKey != null ? ContentService.rootKey
							: keys[0].user;

					int state = exception.getNewState().ordinal();
					int reason = exception.getReason() == null ? -1 : exception
							.getReason().ordinal();
					long dlTime = fragmentCache == null ? -1 : fragmentCache
							.getTimeToFirstBlock();
					if (bandwidthStats.isLowBandwidthTriggered())
						dlTime = -2;
					Sampler.sample(new TransferState(user.toLong(),
							NameCodec.encode(
									getName()), progress.getTotalSize(),
							progress.getFreshBytes(),
							progress.getRepairedBytes(),
							fragmentList == null ? -1 : fragmentList
									.getServerCount(), fragmentList == null ? -1
									: fragmentList.getNodeCount(),
							transferHandler.getNodeTransferCount(),
							Settings.getInstance().getNetworkMonitor().isOnline(), state, reason, dlTime, getStatus().getElapsedTime()));
					reported = true;
				}
			}
		}
	}

	private boolean isReportable(JobStoppedException exception) {
		return exception.getNewState().equals(EJobState.FAILED)
				|| exception.getNewState().equals(EJobState.FINISHED);
	}

	/**
	 * The indexes come from ServerTransfer.finish via removeNode; the requester is disposed even
	 * when the request throws.
	 */
	private void sendMissingFragments() {
		if (transferHandler != null) {
			short[] missing = transferHandler.getMissingFragments();
			if (missing != null && missing.length > 0) {
				ListCheckRequester lister = new ListCheckRequester(true);
				try {
					lister.requestShortList(new RemoteErrorListener(this),
							((SignedChunk) getReference()).getHashKey(), missing);
				} finally {
					lister.dispose();
				}
			}
		}
	}

	/**
	 * The checks run first so that a finished, satisfied or stalled job throws before any new
	 * transfer is started.
	 */
	@Override
	protected void doRun() {
		checkReactiveCompletion();
		checkTimeout();

		transferHandler.logInfo();
		transferHandler.startServerTransfers(bandwidthStats
				.getAvailableSlots());
		// Node prefetch and server trimming happen only after a block exists, with no rootKey,
		// without noExtraRequests and when server-only transfers are not set.
		if (progress.getCreatedBlocks() > 0 && ContentService.rootKey == null
				&& !noExtraRequests && !Settings.getInstance().getPreferences().getTransferPreferences().isServerOnly()) {
			int prefetch = bandwidthStats.getPrefetchCount();
			if (prefetch > 0) {
				transferHandler.startNodeTransfers(prefetch);
			}			
			transferHandler.stopServerTransfers(bandwidthStats.getOverload());
		}
		bandwidthStats.getExcess();
	}

	/**
	 * The job fails only when both the progress idle time and the assembler's elapsed time pass 30
	 * seconds; 31 seconds idle with 20 seconds elapsed keeps it going.
	 */
	@SneakyThrows
	private void checkTimeout() {
		// catch stalled file downloads
		if (progress.getIdleTime() > 30000L) {
			if (fragmentCache.getElapsed() > 30000L) {
				throw new JobStoppedException(getDebugInfo(),
						EJobState.FAILED,
						EReasonNotRunning.TIMEOUT);
			}
		}
	}

	/**
	 * The missing-fragment request and stats sample run before the superclass handles the stop,
	 * while the handler and assembler still exist.
	 */
	@Override
	protected void applyStop(JobStoppedException exception) {
		sendMissingFragments();
		reportStats(exception);
		super.applyStop(exception);
	}

	/**
	 * Handler and assembler are nulled here, so later calls to reportStats or sendMissingFragments
	 * do nothing; the assembler is told whether the job ended FINISHED.
	 */
	@Override
	protected void unload() {
		if (transferHandler != null) {
			transferHandler.cancelAll();
			transferHandler = null;
		}
		if (fragmentCache != null) {
			fragmentCache.stop(state.getState() == EJobState.FINISHED);
			fragmentCache = null;
		}
		fragmentList = null;
	}

	@Override
	public boolean canStart() {
		return true;
	}

	/**
	 * The interval start is always 0 for this job.
	 */
	public double getPriorityAt(long currentTime) {
		return getStatus().getPriority(currentTime, 0L);
	}

	/**
	 * TransferHandler.receiveChunk calls this with the byte count of each received chunk.
	 */
	public void setFragmentAvailable(int amount, boolean fresh) {
		progress.addDownloaded(amount, fresh);
	}

	public boolean isReactive() {
		return getStatus().isReactive();
	}

	@Override
	public String toString() {
		return "Download " + getName() + " (" + getProgressText() + ")";
	}
}
