/*
 * Tracks one server fragment's transfer through MAYBE_ONLINE, TRANSFERRING and COMPLETED.
 * tryStartTransfer opens a request for the blocks still unset in the assembler's copy, and
 * endRequest returns a running transfer to MAYBE_ONLINE. reset and checkIntegrity do not act
 * directly: they queue MaybeOnlineAction or CompletionAction on the job, and those later call
 * baseReset or baseCheckIntegrity and update TransferStats.
 */
package com.lanladex.domain.content.remote.download.job;

import com.lanladex.common.exception.NotConnectedToNetworkException;
import fragments.FragmentInfo;
import app.net.address.Address;

import com.lanladex.common.data.BitArray;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.tools.MonotonicClock;

import java.nio.ByteBuffer;

public class ServerTransfer extends AbstractTransferJob {
	ServerTransferState transferState;

	/**
	 * Monotonic time in milliseconds before which tryStartTransfer will not start again;
	 * MaybeOnlineAction sets it 12 seconds ahead.
	 */
	long retryAfter;

	private long transferStartTime;

	private boolean receivedFirst = false;

	private int packetCount;
	
	public ServerTransfer(TransferHost manager, TransferStats bandwidthManager,
			HashKey fileId, FragmentInfo fragment) {
		super(bandwidthManager, manager, fileId, fragment);
		assert fragment.isServer();
		transferState = ServerTransferState.MAYBE_ONLINE;
		retryAfter = 0;
	}

	/**
	 * Returns true both when a request starts and when no block is left unset, in which case the
	 * fragment becomes COMPLETED and the remaining count drops; startServerTransfers counts either
	 * case as a used slot.
	 */
	public boolean tryStartTransfer() throws NotConnectedToNetworkException {
		if (transferState == ServerTransferState.MAYBE_ONLINE
				&& MonotonicClock.elapsedMillis() > retryAfter) {
			BitArray node = host.getBlockCopy(fragment.getIndex());
			if (node.hasAnyUnset()) {
				receivedFirst = false;
				transferStartTime = System.currentTimeMillis();
				transferState = ServerTransferState.TRANSFERRING;
				packetCount = 0;
				stateListener.incrementServerPending();
				if (fragment.getAddress() != null) {
					request = host.createRequest(fragment.getAddress(),
							fragment.getKey(), node, this);
				} else {
					assert false;
				}
				notifyStateChanged();
				notifyNodeAdded(fragment.getNodeId());
			} else {
				transferState = ServerTransferState.COMPLETED;
				stateListener.decrementRemaining();
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean endRequest() {
		if (transferState == ServerTransferState.TRANSFERRING) {
			super.endRequest();
			transferState = ServerTransferState.MAYBE_ONLINE;
			stateListener.onRequestDone(true);
			notifyStateChanged();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void reset() {
		host.schedule(new MaybeOnlineAction(this));
	}

	@Override
	public void checkIntegrity() {
		host.schedule(new CompletionAction(this));
	}

	/**
	 * Only the first packet of each started transfer lowers the low-bandwidth counter, which
	 * undoes one incomplete request counted by onRequestDone.
	 */
	public void onMessage(final Address ignored, final int blockIndex,
			final ByteBuffer inputBuffer) {
		assert inputBuffer.remaining() == 1024;
		long start = System.currentTimeMillis();
		if (!receivedFirst) {
			receivedFirst = true;
			stateListener.decrementLowBwCounter();
		}
		++packetCount;
		host.receiveChunk(fragment.getIndex(), blockIndex, inputBuffer, true);			
		notifyNodeRemoved(fragment.getNodeId());
		long elapsed = System.currentTimeMillis() - start;
	}

	/**
	 * The index recorded by removeNode is later sent by FileDownloadJob as a missing fragment.
	 */
	public void finish() {
		reset();
		host.removeNode(fragment.getIndex());
	}

	// runs the inherited reset, bypassing the scheduling override
	void baseReset() {
		super.reset();
	}

	// runs the inherited integrity check, bypassing the scheduling override
	void baseCheckIntegrity() {
		super.checkIntegrity();
	}
}
