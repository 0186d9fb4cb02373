/*
 * Shared counters that decide how many transfers to run: remaining fragments, pending server
 * requests, node transfers per state and a low-bandwidth counter. Transfers update them as they
 * start, end or change state, and FileDownloadJob reads slot counts from them each round; each
 * budget is remaining fragments plus 5.
 */
package com.lanladex.domain.content.remote.download.job;

import app.logging.ErrorReporter;

import com.lanladex.common.data.FragmentationParameters;

public class TransferStats {
	private int serverPending;
	private int totalFragments;
	private int remainingFragments;
	private double expectedPending;

	private int[] nodeStateCounts;

	/**
	 * Rises on each incomplete server request and falls on each first packet; above 30 the
	 * download counts as low bandwidth.
	 */
	private int lowBwCounter;

	/**
	 * Stays true once the counter has passed 30, even if it later drops; FileDownloadJob then
	 * reports -2 as the first-block time.
	 */
	private boolean lowBandwidthTriggered = false;
	
	private boolean lowBandwidthState = false;

	public TransferStats(FragmentationParameters parameters) {
		nodeStateCounts = new int[NodeTransferState.values().length];
		totalFragments = parameters.getM();
		remainingFragments = totalFragments;
		serverPending = 0;
		expectedPending = 0;		
	}

	/**
	 * With 10 remaining, 3 server requests pending and 4 node transfers running, this gives 15 - 7
	 * = 8; in low bandwidth it is capped at 8 - 7 = 1.
	 */
	public int getAvailableSlots() {
		int result = remainingFragments + 5
				- (serverPending + getTransferringCount());
		if (isLowBandwidth()) {
			result = Math.min(result,  8 - (serverPending + getTransferringCount()));
		}
		return result;
	}
	
	public void decrementLowBwCounter() 
	{
		lowBwCounter--;
	}
	
	/**
	 * Zero in low bandwidth; otherwise the budget minus expected pending requests (truncated),
	 * started and transferring node transfers.
	 */
	public int getPrefetchCount() {
		if (isLowBandwidth()) {
			return 0;
		}
		return remainingFragments + 5
				- (((int) expectedPending + getStartedCount() + getTransferringCount()));
	}
	
	public int getFreeSlots() {
		int result = remainingFragments + 5
				- (getStartedCount() + getTransferringCount());
		return result;
	}
	
	/**
	 * Positive when pending server requests plus running node transfers exceed the budget: 2
	 * remaining gives 7, and 5 pending plus 4 running gives an overload of 2.
	 */
	public int getOverload() {
		return serverPending + getTransferringCount() - (remainingFragments + 5);
	}
	
	public int getExcess() {
		return getTransferringCount() - (remainingFragments + 5);
	}
	
	/**
	 * The log line is written only when the state flips, not on every call.
	 */
	public boolean isLowBandwidth() {
		boolean lowBandwidth = lowBwCounter > 30;
		if (lowBandwidth != lowBandwidthState) {		
			ErrorReporter.getLogger().info("switching state: is low bandwidth download: " + lowBandwidth);
			lowBandwidthState = lowBandwidth;
		}
		return lowBandwidth;
	}

	public boolean isLowBandwidthTriggered() {		
		return lowBandwidthTriggered;
	}

	public int getTransferringCount() {
		return nodeStateCounts[NodeTransferState.TRANSFERRING.ordinal()];
	}

	public int getStartedCount() {
		return nodeStateCounts[NodeTransferState.STARTED.ordinal()];
	}

	public void incrementServerPending() {
		++serverPending;
	}

	public void completeServerFragment() {
		--serverPending;
		--remainingFragments;
	}

	public void onRequestDone(boolean complete) {
		if (!complete) {
			lowBwCounter++;
			if (lowBwCounter > 30) {
				lowBandwidthTriggered = true;
			}
		}
		--serverPending;		
	}
		
	public void decrementRemaining() {
		--remainingFragments;
	}

	public void addNodeState(NodeTransferState s) {
		++nodeStateCounts[s.ordinal()];

	}

	/**
	 * expectedPending follows the number of transfers in REQUEST_SENT, and reaching COMPLETED
	 * counts one fragment as done.
	 */
	public void changeNodeState(NodeTransferState old, NodeTransferState newState) {
		--nodeStateCounts[old.ordinal()];
		++nodeStateCounts[newState.ordinal()];
		
		if (old == NodeTransferState.REQUEST_SENT) {
			expectedPending -= 1.0;
		}
		if (newState == NodeTransferState.REQUEST_SENT) {
			expectedPending += 1.0;
		}
		else if (newState == NodeTransferState.COMPLETED) {
			--remainingFragments;
		}
	}

	public String getInfo() {
		return totalFragments + " frags, rem = " + remainingFragments
				+ ", srv = " + serverPending + ", nodes = " + getTransferringCount()
				+ ", accepted =  " + getStartedCount() + ", exp. pending = " + (int)expectedPending;
	}
}
