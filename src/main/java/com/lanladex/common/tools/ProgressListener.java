package com.lanladex.common.tools;

/**
 * Receives messages, byte counts, progress, completion and errors from one operation.
 */
public interface ProgressListener {
	public void onMessage(String message);

	public void onDetail(String message);

	public void onProgressBytes(long progress);

	public void onTotalBytes(long sizeTotal);

	public void onProgress(long progress);

	public void done();

	public void onError(Throwable type);

}
