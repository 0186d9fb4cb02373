/*
 * Owns the server and node transfers of one download and is the TransferHost they call back into.
 * The constructor splits the fragment list: entries with an address become ServerTransfer or
 * NodeTransferJob objects, and the rest are dropped. FileDownloadJob drives it each round by
 * starting and stopping transfers by count; incoming chunks go to the shared BlockAssembler and
 * the job's progress, and queued actions run through the job's queue. It also holds the current
 * priority fragment and collects the indexes passed to removeNode.
 */
package com.lanladex.domain.content.remote.download.job;

import app.download.BlockAssembler;
import app.download.DownloadProgress;
import fragments.FragmentInfo;
import fragments.FragmentList;
import app.job.QueuedTask;
import lombok.SneakyThrows;
import app.net.address.Address;
import app.storage.FragmentResponder;
import app.storage.StorageNodeConnection;

import com.lanladex.common.data.BitArray;
import com.lanladex.common.data.ContentKey;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartialKey;
import com.lanladex.common.exception.NotConnectedException;
import com.lanladex.common.exception.NotConnectedToNetworkException;
import com.lanladex.data.dht.DhtListener;
import com.lanladex.data.dht.RequestCallback;
import com.lanladex.domain.content.remote.queue.EJobState;
import com.lanladex.domain.content.remote.queue.EReasonNotRunning;
import com.lanladex.domain.content.remote.queue.JobStoppedException;

import gnu.trove.TShortArrayList;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Logger;

public class TransferHandler implements TransferHost {
	private FileDownloadJob downloadJob;
	private StorageNodeConnection transferService;
	private HashKey fileHash;
	private int serverFragmentCount;
	private int priority;
	/**
	 * Raw lists holding NodeTransferJob and ServerTransfer objects, cast back when iterated.
	 */
	private ArrayList nodeTransfers;
	private ArrayList serverTransfers;
	private BlockAssembler fragmentCache;
	/**
	 * Number of node transfers created, reported in the job's stats sample.
	 */
	private double nodeTransferCount = 0.0;
	private TransferStats bandwidthStats;

	private String debugText = null;

	private long pendingTimestamp = 0;

	private long startedAt;

	public TransferHandler(
			FileDownloadJob downloadJob, TransferStats bandwidthStats, HashKey fileHash,
			int fragmentCount,
			BlockAssembler fragmentCache, StorageNodeConnection transferService,
			FragmentList fragmentList, DownloadProgress progress) {
		this.downloadJob = downloadJob;
		this.transferService = transferService;
		this.transferService.awaitReady();
		this.fileHash = fileHash;
		this.bandwidthStats = bandwidthStats;
		// FileDownloadJob passes the content's fragment size here; it is sent unchanged with every
		// upload request in createRequest.
		this.serverFragmentCount = fragmentCount;
		this.fragmentCache = fragmentCache;
		this.priority = 0;
	
		serverTransfers = new ArrayList();
		nodeTransfers = new ArrayList();
		int pendingCount = 0;
		startedAt = System.currentTimeMillis();
		for (FragmentInfo fragment : fragmentList.getFragments()) {
			if (fragment.getAddress() != null) {
				if (fragment.isServer()) {
					serverTransfers.add(new ServerTransfer(this, bandwidthStats,
							fileHash, fragment));
				} else if (fragment.isNode()) {
					nodeTransfers.add(new NodeTransferJob(this, bandwidthStats,
							fileHash, fragment));
					nodeTransferCount += 1.0;
				}
			}
		}
	}

	private void checkState() {
	}

	@SneakyThrows
	public void startServerTransfers(int count) {
		try {
		checkState();
		if (count > 0) {
			for (Iterator it = serverTransfers.iterator(); it.hasNext();) {
				if (count == 0) {
					break;
				}
				ServerTransfer transfer = (ServerTransfer) it
						.next();
				if (transfer.tryStartTransfer()) {
					--count;
				}
			}
		}
		} catch (NotConnectedToNetworkException e) {
			throw new JobStoppedException(EJobState.RESTING, EReasonNotRunning.FORCED_BECAUSE_OFFLINE, e);
		}
	}
	
	/**
	 * A NotConnectedException ends the round silently, leaving the remaining transfers untried.
	 */
	public void startNodeTransfers(int count) {
		checkState();
		if (count > 0) {
			try {
				for (Iterator it = nodeTransfers.iterator(); it.hasNext();) {
					if (count == 0) {
						return;
					}
					
					NodeTransferJob transfer = (NodeTransferJob) it
							.next();
					if (transfer.tryStartRequest()) {
						--count;
					}
				}
			} catch (NotConnectedException e) {
				// not connected: node requests are skipped this round
			}
		}
	}	
	
	/**
	 * Ends up to count server requests; transfers not currently transferring return false and use
	 * none of the count.
	 */
	public void stopServerTransfers(int count) {
		if (count > 0) {
			Iterator it = serverTransfers.iterator();
			while (it.hasNext()) {
				if (count == 0) {
					return;
				}
				
				ServerTransfer transfer = (ServerTransfer) it
						.next();
				if (transfer.endRequest()) {
					--count;
				}
			}
		}
	}
	
	public void attachTransfer(PartialKey fragmentKey, Address targetAddress, FragmentResponder serverReqContoller) throws NotConnectedToNetworkException {
		checkState();
		ContentKey keyKey = new ContentKey(fragmentKey, fileHash);
		transferService.downloadBlock(keyKey, targetAddress, serverReqContoller,
				0, 0);
	}
	
	/**
	 * Each request carries the current priority fragment, the assembler's bitmap and the bits of
	 * the blocks wanted.
	 */
	public RequestCallback createRequest(Address targetAddress, PartialKey fragmentKey, BitArray fragments,
			DhtListener controller) throws NotConnectedToNetworkException {
		checkState();
		ContentKey keyKey = new ContentKey(fragmentKey, fileHash);
		return transferService.uploadBlock(targetAddress, keyKey, serverFragmentCount,
				priority, getBitmap(), fragments, controller,
				2,
				1000);
	}
		
	public BitArray getBlockCopy(short fragIndex) {
		checkState();
		return fragmentCache.getBlockCopy(fragIndex);	
	}
	
	public void receiveChunk(short fragIndex,
			int blockIndex, ByteBuffer inputBuffer, boolean fresh) {
		fragmentCache.addBlockData(fragIndex, blockIndex, inputBuffer);			
		downloadJob.setFragmentAvailable(inputBuffer.remaining(), fresh);
	}
	
	/**
	 * A value of -1 or the current priority is ignored; otherwise every server and node transfer
	 * is asked for data at the new priority.
	 */
	public void updatePriority(int newPriority) {
		checkState();
		if (newPriority != priority && newPriority != -1) {
			priority = newPriority;					
			for (Iterator it = serverTransfers.iterator(); it.hasNext();) {
				ServerTransfer transfer = (ServerTransfer) it.next();
				transfer.requestData(newPriority);
			}
			for (Iterator it = nodeTransfers.iterator(); it.hasNext();) {
				NodeTransferJob transfer = (NodeTransferJob) it.next();
				transfer.requestData(newPriority);
			}
		
		}
	}

	public int getPriority() {
		return priority;
	}
	
	/**
	 * Calls endRequest on every transfer; server transfers that are not transferring are left as
	 * they are.
	 */
	public void cancelAll() {
		checkState();
		for (Iterator it = serverTransfers.iterator(); it.hasNext();) {
			ServerTransfer transfer = (ServerTransfer) it.next();
			transfer.endRequest();
		}
		for (Iterator it = nodeTransfers.iterator(); it.hasNext();) {
			NodeTransferJob transfer = (NodeTransferJob) it.next();
			transfer.endRequest();
		}		
	}

	/**
	 * Actions run through the job's queue, which is how ServerTransfer reset and integrity checks
	 * take effect.
	 */
	public void schedule(QueuedTask action) {
		downloadJob.enqueue(action);
	}

	public double getNodeTransferCount() {
		return nodeTransferCount;
	}

	public void logInfo() {
		Logger.getLogger(TransferHandler.class.getName()).info(bandwidthStats.getInfo());
	}

	@Override
	public String toString() {
		return "TransferHandler: file hash = " + fileHash + ", " + bandwidthStats.getInfo();
	}

	public BitArray getBitmap() {
		return fragmentCache.getBitmap();
	}

	private TShortArrayList missingFragments;

	/**
	 * The list is created on first use and keeps duplicates.
	 */
	public void removeNode(short index) {
		if (missingFragments == null) {
			missingFragments = new TShortArrayList();
		}
		missingFragments.add(index);
	}

	/**
	 * Returns null when no index was recorded, which sendMissingFragments treats as nothing to
	 * send.
	 */
	public short[] getMissingFragments() {
		return missingFragments == null ? null : missingFragments.toNativeArray();
	}
}
