/*
 * Logs message and detail events at info level and errors at warning level through the
 * ErrorReporter logger, each prefixed with the tag. Completion and numeric progress callbacks do
 * nothing.
 */
package com.lanladex.common.tools;

import app.logging.ErrorReporter;

public class LoggingListener implements ProgressListener {

	private String tag;
	
	public LoggingListener(String tag){
		this.tag = tag;
	}
	
	public void done() {
	}

	public void onDetail(String progressMessage) {
		ErrorReporter.getLogger().info(tag +": " + progressMessage);
	}

	public void onError(Throwable t) {
		ErrorReporter.getLogger().warning(tag +": " + t);
	}

	public void onMessage(String progressMessage) {
		ErrorReporter.getLogger().info(tag +": " + progressMessage);
	}

	public void onProgress(long progress) {
	}

	public void onProgressBytes(long bytesProcessed) {
	}

	public void onTotalBytes(long bytesTotal) {
	}

}
