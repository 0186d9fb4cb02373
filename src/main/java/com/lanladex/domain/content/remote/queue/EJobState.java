package com.lanladex.domain.content.remote.queue;

import java.nio.ByteBuffer;

/**
 * The state of a transfer job: waiting to run, running, or ended as finished or failed.
 */
public enum EJobState {
	RESTING, RUNNING, FINISHED, FAILED;

	/**
	 * True for FINISHED and FAILED.
	 */
	public boolean hasEnded() {
		return this == FINISHED || this == FAILED;
	}

	public void toBytes(ByteBuffer out) {
		// Stored as the ordinal, like EReasonNotRunning.
		out.putInt(ordinal());
	}

	public static EJobState createFromData(ByteBuffer in) {
		return values()[in.getInt()];
	}
}
