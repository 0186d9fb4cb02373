/*
 * Callbacks for reporting a task's progress; the message, detail and two byte-count callbacks
 * declare TaskAbortedException, while onProgress, done and onError declare nothing.
 */
package com.lanladex.common.tools;

public interface ProgressListener {
	public void onMessage(String message) throws TaskAbortedException;

	public void onDetail(String message) throws TaskAbortedException;

	public void onProgressBytes(long progress) throws TaskAbortedException;

	public void onTotalBytes(long sizeTotal) throws TaskAbortedException;

	public void onProgress(long progress);

	public void done();

	public void onError(Throwable type);

}
