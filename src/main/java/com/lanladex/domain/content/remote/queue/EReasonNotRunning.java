/*
 * Lists the reasons a queued job is not running, serializes a reason as its ordinal, and gives
 * each reason a retry delay.
 */
package com.lanladex.domain.content.remote.queue;

import java.nio.ByteBuffer;

public enum EReasonNotRunning {
	NOT_YET_STARTED, PAUSED_BY_USER, ABORTED_BY_USER,
	FORCED_BECAUSE_OFFLINE, FORCED_BECAUSE_SHUTDOWN, PREEMPTED, NO_MORE_CREDITS, FILE_DELETED, TIMEOUT, REACTIVE_SATISFIED, IO_EXCEPTION;
	
	public static final int ERROR_RETRY_INTERVAL = 300000;

	public void toBytes(ByteBuffer out) {
		// Because the ordinal is what gets stored, reordering or inserting constants changes how
		// existing data decodes; createFromData indexes values() directly and throws for an int
		// out of range.
		out.putInt(ordinal());
	}

	public static EReasonNotRunning createFromData(ByteBuffer in) {
		return values()[in.getInt()];
	}

	/**
	 * Specific retry interval for a certain reason
	 * 0 means retry immediately
	 */
	public long getRetryInterval() {
		// Example: FORCED_BECAUSE_OFFLINE gets 150000, half of ERROR_RETRY_INTERVAL. Reasons
		// without their own case, such as TIMEOUT or IO_EXCEPTION, fall through to the default.
		switch (this) {
		case NOT_YET_STARTED:
		case PREEMPTED:
			return 0;
		case FORCED_BECAUSE_OFFLINE:
			return 150000;
		case FORCED_BECAUSE_SHUTDOWN:
			return ERROR_RETRY_INTERVAL;
		case NO_MORE_CREDITS:
			return 300000;
		default:
			return ERROR_RETRY_INTERVAL;
		}
	}
}
