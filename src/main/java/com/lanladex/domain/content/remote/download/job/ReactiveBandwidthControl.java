/*
 * Job status with a reactive flag that FileDownloadJob sets when seeking and clears once the
 * wanted block is present.
 */
package com.lanladex.domain.content.remote.download.job;

import app.job.JobStatus;

import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class ReactiveBandwidthControl extends JobStatus {
	private boolean reactive;

	public ReactiveBandwidthControl(long lastModified) {
		super(lastModified);
	}

	@Override
	public double getPriority(long currentTime, long intervalStart) {
		// Reactive mode wins only when there is no wait time: a wait above zero falls back to the
		// inherited priority even while reactive.
		if (getWaitTime() <= 0 && reactive) {
			return 6.0;
		}
		return super.getPriority(currentTime, intervalStart);
	}

	public void enableReactive() {
		this.reactive = true;
	}

	public void disableReactive() {
		this.reactive = false;
	}

	public boolean isReactive() {
		return reactive;
	}

	@Override
	public String toString() {
		return super.toString() + " (reactive: " + reactive + ")";
	}

	@Override
	public short getType() {
		return 1210;
	}

	public ReactiveBandwidthControl() {
	}
	
	@Override
	public int getSizeHint(ByteBuffer buf) {
		int i = super.getSizeHint(buf);
		byte num = buf.get();
		for (int c = 0; c < num; ++c) {
			int expectedSize = BufferCodec.readSerialized(buf);
			int expectedChecksum = buf.getInt();
			int start = buf.position();
			addBlock(buf, expectedSize, expectedChecksum, i);
			readBlock(buf, start, expectedSize, expectedChecksum);
		}
		return i + 1;
	}
	
	@Override
	public int getBodySize(ByteBuffer buf) {
		int filled = super.getBodySize(buf);
		byte num = 0;
		writeBlocks(buf, num, reserveByte(buf), filled);
		return filled + 1;
	}
}
