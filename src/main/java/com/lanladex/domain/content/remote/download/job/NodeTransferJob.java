/*
 * Drives one fragment download from one remote node through NodeTransferState. tryStartRequest
 * moves MAYBE_ONLINE to REQUEST_SENT, onResult queues RequestSentCallback for STARTED, the first
 * onMessage queues StartedCallback for TRANSFERRING, and checkIntegrity queues CompletedCallback
 * for COMPLETED. Those changes run as QueuedTasks through host.schedule, reading and writing the
 * package-private state, nextCheckTime and requestSent fields. After construction every change
 * goes through setState so the stats listener and the callback stay in step. nextCheckTime gates
 * when a job in MAYBE_ONLINE may start again.
 */
package com.lanladex.domain.content.remote.download.job;

import com.lanladex.common.exception.NotConnectedException;
import java.nio.ByteBuffer;

import app.listcheck.ListCheckRequester;
import app.net.address.Address;
import app.storage.FragmentResponder;
import container.ObtainedContainer;
import fragments.FragmentInfo;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.tools.MonotonicClock;
import com.lanladex.data.dht.PrioritizedRequestFactory;

/**
 * This job transfers a single fragment from a remote node.
 */
public class NodeTransferJob extends AbstractTransferJob implements FragmentResponder {

	/**
	 * Read and set by the queued callbacks, each of which ignores work meant for a state the job
	 * has already left.
	 */
	NodeTransferState state;
	/**
	 * Monotonic time in milliseconds after which tryStartRequest may start again; the initial 0
	 * lets the first call through.
	 */
	long nextCheckTime;
	/**
	 * Counts resets; the first reset waits 30 seconds, later ones much longer.
	 */
	int retryCount = 0;
	/**
	 * Set by onMessage and cleared when a request is created, so the first message of each request
	 * queues StartedCallback.
	 */
	volatile boolean requestSent;
	private long lastRequestTime;
	private boolean chunkValid = false;
	private boolean chunkPending = false;
	/**
	 * Counts rejected chunks since the last request start.
	 */
	private int badChunkCount;
	
    /**
     * @param host The host of this job.
     * @param stateListener The listener for state changes.
     * @param hash The hash of the content.
     * @param fragment The target fragment.
     */
    public NodeTransferJob(TransferHost host, TransferStats stateListener, HashKey hash, ObtainedContainer fragment) {
        super(stateListener, host, hash, fragment);
        nextCheckTime = 0;
        state = NodeTransferState.MAYBE_ONLINE;
		// Registers the initial state so that later changeNodeState calls start from a known
		// state.
		stateListener.addNodeState(this.state);
    }

	void setState(NodeTransferState state) {
		// Passes the old and new state before the field is overwritten, then notifies the
		// callback.
		stateListener.changeNodeState(this.state, state);
		this.state = state;
		this.notifyStateChanged();
	}
	
	public boolean tryStartRequest() throws NotConnectedException {
		// Returns false and does nothing unless the job is MAYBE_ONLINE and the clock has passed
		// nextCheckTime; with nextCheckTime 31000, elapsed 31000 is still refused and 31001
		// passes.
		if (state != NodeTransferState.MAYBE_ONLINE || MonotonicClock.elapsedMillis() <= nextCheckTime) {
			return false;
		}

        // If no block of this node is unset, nothing is requested and the job goes straight to
        // COMPLETED; true is returned either way.
        if (host.getBlockCopy(fragment.getNodeIndex()).hasAnyUnset()) {
			badChunkCount = 0;
			lastRequestTime = System.currentTimeMillis();
			host.attachTransfer(fragment.getKey(), fragment.getAddress(), this);
			
			setState(NodeTransferState.REQUEST_SENT);
			
			this.notifyNodeAdded(fragment.getNodeId());
		} else {
			setState(NodeTransferState.COMPLETED);
		}

		return true;
	}
	
	/**
	 * The code is ignored; the factory is handled later on the host's queue.
	 */
	public void onResult(int code, PrioritizedRequestFactory factory) {
		host.schedule(new RequestSentCallback(this, factory));
	}
	
	public boolean isSameAs(Address remote) {
		return true;
	}


	public int getIndex() {
		return 7500;
	}

	public void setQuality(int quality) {
	}

	/**
	 * The quality is ignored, but this still counts as a retry through reset.
	 */
	public void resetWithQuality(int quality) {
		reset();
	}

	@Override
	public boolean endRequest() {
		// Only a TRANSFERRING job ends its request and returns to MAYBE_ONLINE; in other states
		// the request is left untouched and false is returned.
		if(state == NodeTransferState.TRANSFERRING) {
			super.endRequest();
			
			setState(NodeTransferState.MAYBE_ONLINE);
			
			return true;
		}
		return false;
	}
	
	private void scheduleComplete() {
        host.schedule(new ResetToOnlineCallback(this));
	}
	
	@Override
	final public void reset() {
		// Counts the retry before choosing the wait: the first reset passes 30000, later ones pass
		// 300000 plus the current elapsed time, which DelayedResetCallback adds to the elapsed
		// time again, so at elapsed 10000 the job waits until 320000.
		retryCount++;
        if (retryCount <= 1) {
            scheduleAfter(30000);
        } else {
            scheduleAfter(300000 + MonotonicClock.elapsedMillis());
        }
    }

	protected void scheduleAfter(long nextRun) {
		// Drops the request at once; the state change itself waits for the queued
		// DelayedResetCallback.
		super.reset();
        host.schedule(new DelayedResetCallback(this, nextRun));
	}
	
	@Override
	public void checkIntegrity() {
		// Completion is queued rather than applied here; CompletedCallback acts only if the job is
		// still TRANSFERRING when it runs.
		host.schedule(new CompletedCallback(this));
	}
	
	public void onMessage(Address from, int integritySlot, ByteBuffer decompressedBuffer) {
		// Only the first message after a request is created queues StartedCallback.
		if (!requestSent) {
			requestSent = true;
			host.schedule(new StartedCallback(this));
		}

		assert decompressedBuffer.remaining() == 1024;
		chunkValid = isAllZeros(decompressedBuffer); 
        // Any nonzero byte, or a pending chunk, marks the chunk bad: it is counted, handed to the
        // host with valid false and the node is reported; otherwise a TRANSFERRING job writes it
        // and queues ResetToOnlineCallback.
        if (!chunkValid || chunkPending) {
			badChunkCount++;
			host.receiveChunk(fragment.getNodeIndex(), integritySlot, decompressedBuffer, false);
			this.notifyNodeRemoved(this.fragment.getNodeId());
		} else if (state == NodeTransferState.TRANSFERRING) {
			writeChunk(from);
			scheduleComplete();
		}
    }

	/**
	 * @return true if every remaining byte of the buffer is zero.
	 */
	public static boolean isAllZeros(ByteBuffer data) {
	    // Works on a slice so the caller's buffer position stays unchanged; an empty buffer yields
	    // true.
	    for(ByteBuffer extract = data.slice(); extract.hasRemaining(); ) {
	        if (0 != extract.get())
	            return false;
	    }
	    
        return true;
    }
	
	private void writeChunk(Address address) {
		// The writer is disposed in finally, so a failing request still releases it; getFragment
		// must be a FragmentInfo or the cast throws before the request.
		ListCheckRequester writer = new ListCheckRequester(true);

		try {
			writer.requestWithStatus(new TransferListenerAdapter(this), this.hash, fragment.getNodeIndex(), (FragmentInfo) getFragment(), address.copy());
		}
		finally {
			writer.dispose();
		}
	}
	
	public void finish() {
		// Long.MAX_VALUE ends up as nextCheckTime, so tryStartRequest never passes again for this
		// job.
		scheduleAfter(Long.MAX_VALUE);
        host.removeNode(fragment.getNodeIndex());
    }

	// Give the scheduled callbacks access to the base implementations.
	void superReset() {
		super.reset();
	}

	void superCheckIntegrity() {
		super.checkIntegrity();
	}
}
