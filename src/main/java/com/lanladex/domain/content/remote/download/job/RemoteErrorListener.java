/*
 * Callback for the missing-fragment list check sent by FileDownloadJob: remote exceptions go to
 * ErrorReporter, while I/O errors and results are ignored.
 */
package com.lanladex.domain.content.remote.download.job;

import app.listcheck.ResultCallback;
import app.logging.ErrorReporter;

import com.lanladex.common.rmi.exception.RemoteException;

import java.io.IOException;

class RemoteErrorListener implements ResultCallback {
	final FileDownloadJob downloadJob;
	RemoteErrorListener(FileDownloadJob downloadJob) {
		this.downloadJob = downloadJob;
	}

	public void onRemoteException(RemoteException exception) {
		ErrorReporter.reportError(exception);
	}

	public void onIOException(IOException exception) {
	}

	public void onResult() {
	}
}
