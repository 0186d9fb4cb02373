/*
 * Implements every ProgressListener callback as an empty method, so a subclass overrides only the
 * callbacks it needs and none of these throws TaskAbortedException.
 */
package com.lanladex.common.tools;

public class ProgressAdapter implements ProgressListener {

	@Override
	public void onProgress(long progress) {

	}

	@Override
	public void done() {

	}

	@Override
	public void onError(Throwable type) {

	}

	@Override
	public void onMessage(String message) {

	}

	@Override
	public void onDetail(String message) {

	}

	@Override
	public void onProgressBytes(long progress) {

	}

	@Override
	public void onTotalBytes(long sizeTotal) {

	}

}
