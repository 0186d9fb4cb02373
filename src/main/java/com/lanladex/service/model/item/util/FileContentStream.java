/*
 * Presents an ObtainedItemStream as a sequential InputStream that keeps its own read position and
 * passes it to each positioned read of the item. The item is opened on construction and closed by
 * close. A read that times out is retried while the item's secondary job is still running;
 * otherwise it fails as an IOException. The one-slot downloadStates array goes to every read call,
 * and cancelAndWait later takes the job found in its first slot.
 */
package com.lanladex.service.model.item.util;

import app.job.AbstractJob2;

import app.logging.ErrorReporter;

import services.ServiceLocator;

import com.lanladex.common.exception.FeedbackException;
import com.lanladex.common.tools.ElapsedLogger;
import com.lanladex.service.model.item.obtained.ObtainedItemStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.concurrent.TimeoutException;

public class FileContentStream extends InputStream {

	private ObtainedItemStream file;
	private long position;
	private ElapsedLogger progressListener;
	private AbstractJob2 downloadStates[];

	public FileContentStream(ObtainedItemStream item) throws IOException {
		this.file = item;
		this.file.open();
		this.position = 0;
		downloadStates= new AbstractJob2[1];
	}

	@Override
	public int read() throws IOException {
		try {
			if (this.position >= this.file.length()) {
				return -1;
			}
			byte b[] = new byte[1];
			// The position only moves on after readAt has returned.
			this.file.read(downloadStates, b, 0, 1, this.position, this.progressListener, true,10000);
			this.position++;
			return (b[0] & 0xFF);
		} catch (InterruptedException e) {
			throw new InterruptedIOException();
		} catch (TimeoutException e) {
			AbstractJob2 fileJob = this.file.getSecondaryJob();
			// A timeout with the secondary job still running restarts the read at the same
			// position, since position has not moved; each retry is another recursive call.
			if ((fileJob != null) && (!fileJob.getStatus().hasEnded())) {
				return read();
			}
			throw (IOException) new IOException().initCause(e);
		}
	}

	@Override
	public int read(byte[] readInto) throws IOException {
		return read(readInto, 0, readInto.length);
	}

	@Override
	public int read(byte[] readInto, int off, int length) throws IOException {
		try {
			if (this.position >= this.file.length()) {
				return -1;
			}
			

			int bytesRead = this.file.read(downloadStates, readInto, off, length,
					this.position, this.progressListener, true,10000);
			// Only a real count advances position, so a -1 from the item leaves it unchanged.
			if (bytesRead != -1) {
				this.position += bytesRead;
			}

			return bytesRead;
		} catch (TimeoutException e) {
			AbstractJob2 fileJob = this.file.getSecondaryJob();
			if ((fileJob != null) && (!fileJob.getStatus().hasEnded())) {
				ErrorReporter.getLogger().info(
						"Timeout while reading file, waiting longer, download state: "
								+ fileJob+", "+fileJob.getType());
				return read(readInto, off, length);
			}
			throw (IOException) new IOException().initCause(e);
		} catch (InterruptedException e) {
			throw new InterruptedIOException();
		}
	}

	@Override
	public long skip(long skip) {
		// Clamped to what remains: with length 100 and position 90, skip(50) moves only 10.
		long actualSkip = Math.min(skip, this.file.length() - this.position);
		this.position += actualSkip;
		return actualSkip;
	}

	@Override
	public int available() {
		return (int) (this.file.length() - this.position);
	}

	@Override
	public void close() throws IOException {
		this.file.close();
	}

	public void cancelAndWait() throws FeedbackException, InterruptedException {
		AbstractJob2 fileJob = downloadStates[0];
		if (fileJob != null) {
			// execute(null) is run on the job, then the loop polls every 20 ms until the transfer
			// pool queue no longer holds it.
			fileJob.execute(null);
		} else {
			return;
		}

		while (ServiceLocator.getContentService().getTransferPool().getQueue().getJobs().contains(fileJob)) {
			Thread.sleep(20);
		}
	}

}
