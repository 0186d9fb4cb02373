/*
 * Serves reads of a file element's content from two sources: a stamped reader supplies the bytes
 * it already holds, and the rest comes from a Content object obtained from the content service,
 * with zeros past the content's size. create builds the stream from the element's block data and
 * access record, and read then splits each request where the reader's data begins. Validity is
 * tied to the element version: after updateValidity sees a version newer than the reader's stamp,
 * open and read throw FileContentInvalidException. isPublished polls the content at most every 30
 * seconds and, on an uploaded chunk, passes the update to the file item. saveTo copies the content
 * through a temporary part file that is then renamed to the destination.
 */
package com.lanladex.service.model.item.obtained;

import chunk.Chunk;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.exception.FeedbackException;
import com.lanladex.common.tools.ElapsedLogger;
import com.lanladex.common.tools.FileUtils;
import com.lanladex.common.tools.MonotonicClock;
import com.lanladex.common.tools.ProgressListener;
import com.lanladex.common.tools.TaskAbortedException;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.service.model.ItemEmptyException;
import com.lanladex.service.model.ItemModel;
import com.lanladex.service.model.item.util.FileContentStream;
import io.bytes.IoUtils;
import app.job.AbstractJob2;
import app.element.AccessRecord;
import app.element.FileElement;
import data.segments.FileStampedReader;
import data.segments.StampedReader;
import services.ServiceLocator;
import app.transfer.CachedContent;
import app.transfer.Content;
import app.transfer.ContentVisitor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Reads the file content from the segment reader or from the content source, zero-filling beyond the stored size,
 * and takes care of propagation of upload state changes.
 */
public class ObtainedItemStream implements ContentVisitor {

	/**
	 * Source for bytes the stamped reader does not hold; it is resolved from the access record at
	 * construction.
	 */
	private Content content;
	private AccessRecord accessRecord;
	private KeyKey key;
	/**
	 * Starts true and can only be cleared, by updateValidity.
	 */
	private boolean valid;
	/**
	 * Taken from the access record at construction and later set only by visitContent.
	 */
	private boolean published;
	StampedReader reader;
	private FileStampedReader fileReader;
	/**
	 * Monotonic time before which isPublished does not poll the content again; 0 lets the first
	 * call poll at once.
	 */
	private long nextCheck;
	private int lastPosition = -1;

	/**
	 * An ElementException from the binding becomes an ItemEmptyException, and an interrupt becomes
	 * an ItemEmptyException wrapping TaskAbortedException.
	 */
	public static ObtainedItemStream create(FileElement binding, boolean wantStreaming) throws ItemEmptyException {
		try {			
			// the call below may throw InterruptedException without declaring it
			if (false)
				throw (InterruptedException) null;
			StampedReader reader = binding.getBlockData();
			AccessRecord meta;
			meta = binding.getMeta(wantStreaming);
		
			return new ObtainedItemStream(binding, meta, reader);
		} catch (ElementException e) {
			throw new ItemEmptyException(e);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers further up still see the interruption.
			Thread.currentThread().interrupt();
			throw new ItemEmptyException(new TaskAbortedException());
		}
				

	}

	private ObtainedItemStream(FileElement binding, AccessRecord record, StampedReader reader) {
		this.key = binding.getGroupKeyPair();
		this.accessRecord = record;
		content = ServiceLocator.getContentService().getContent(record.getAccess());
		// create a reader when the binding supplies none
		if (reader == null) {
			// The fallback reader spans the whole access size and is stamped with the binding's
			// version4, which is the value updateValidity compares against.
			this.reader = new StampedReader(accessRecord.getAccess().getSize(), accessRecord.resolveTimestamp(binding), binding.getVersion4());
		} else {
			this.reader = reader;
		}
		valid = true;
		published = accessRecord.isPublished();
		nextCheck = 0;
	}

	/**
	 * Once the latest version4 exceeds the reader's stamp, for example latest 8 against stamp 7,
	 * the stream stays invalid for good, even if it is later checked against an older binding.
	 */
	public synchronized void updateValidity(FileElement binding) {
		if (valid) {
			valid = ((FileElement) binding.getLatest()).getVersion4() <= reader.getStamp();
		}
	}

	public synchronized void open() throws IOException {
		checkValid();
		content.open();
	}

	public synchronized int read(AbstractJob2[] outJob, byte[] buffer, int offset, int count, long position, ElapsedLogger log, boolean primarySource,
			int timeout) throws IOException, InterruptedException, TimeoutException {
		// Prefers fileReader when it is set; otherwise it uses the reader chosen at construction.
		return readWith(null, fileReader == null ? reader : fileReader, buffer, offset, count, position, log, primarySource, timeout);
	}

	private synchronized int readWith(AbstractJob2[] outJob, StampedReader reader, byte[] buffer, int offset, int count, long position, ElapsedLogger log,
			boolean primarySource, int timeout) throws IOException, InterruptedException, TimeoutException {
		try {
			checkValid();
			if (log != null) {
				log.log("enter read for " + count + " bytes at " + position);
			}
			// we can read only until eof, then we return a 0 result (=> eof)
			final long size = reader.getFileLength();
			// Clamps the request to end of file: with size 100, position 90 and count 20, count
			// becomes 10; with position 100 the result is 0, which means eof.
			if (position + count > size) {
				if (position >= size) {
					return 0;
				}
				count = (int) (size - position);
			}
			// Also keeps the copy inside the buffer, whatever the file size allows.
			if (offset + count > buffer.length) {
				count = buffer.length - offset;
			}

			// 0 means the reader holds data at position
			long distance = reader.distanceTo(position);
			if (distance == 0) { // we have it
				final int read = reader.read(position, buffer, offset, count);
				// On a short read from the reader, the rest is requested again from the next
				// position, which may fall through to the content.
				if (read == count) {
					return count;
				} else {
					return read + readWith(outJob, reader, buffer, offset + read, count - read, position + read, log, primarySource, timeout);
				}
			}

			// A negative distance sends the whole request straight to the content.
			if (distance < 0) {
				return readFromContent(outJob, buffer, offset, count, position, log, primarySource, timeout);
			}
			// The first part, distance bytes long, now has distance equal to count, so it is
			// served from the content; the second part starts where the reader's data begins.
			// Example: position 0, count 100 and distance 30 give 30 bytes from the content, then
			// 70 bytes read from position 30.
			if (distance < count) {
				long timeElapsed = MonotonicClock.elapsedMillis();

				// do the split
				final int retCount;
				final int partialRead = readWith(outJob, reader, buffer, offset, (int) distance, position, log, primarySource, timeout);
				timeElapsed = MonotonicClock.elapsedMillis() - timeElapsed;
				// The second read gets only what is left of the timeout after the first, which can
				// reach zero or go negative.
				int remainingTimeout = timeout - (int) timeElapsed;
				final int secondRead = readWith(outJob, reader, buffer, offset + partialRead, count - partialRead, position + partialRead, log, primarySource,
						remainingTimeout);
				retCount = partialRead + secondRead;
				return retCount;
			} else {
				return readFromContent(outJob, buffer, offset, count, position, log, primarySource, timeout);
			}
		} finally {
			// Records the last byte position covered by this request, using count after any
			// clamping.
			lastPosition = (int) (position + count - 1);
			if (log != null) {
				log.log("leave read");
			}
		}
	}

	int readFromContent(AbstractJob2[] outJob, byte[] buffer, int offset, int count, long position, ElapsedLogger log, boolean primarySource, int timeout)
			throws IOException, InterruptedException, TimeoutException {
		// Example: with a content size of 1000, position 950 and count 100, 50 bytes are read from
		// the content; at position 1000 or beyond, all count bytes are zero-filled and reported as
		// read.
		final int readyRead = (int) Math.min(content.getContent().getSize() - position, count);
		if (readyRead > 0) {
			return content.read(outJob, key, accessRecord.getOwnerKey(), buffer, position, offset, readyRead, timeout);
		} else {
			for (int i = 0; i < count; i++) {
				buffer[offset + i] = 0;
			}
			return count;
		}
	}

	private void checkValid() throws FileContentInvalidException {
		if (!valid) {
			throw new FileContentInvalidException();
		}
	}

	public boolean isPublished() {
		// Once published, no more polling happens; until then, visit may call visitContent, which
		// sets the flag.
		if (!published) {
			long now = MonotonicClock.elapsedMillis();
			if (now >= nextCheck) {
				// check rate limit (max every 30 secs)
				nextCheck = now + 1000 * 30;
				this.content.visit(this);
			}
		}
		return published;
	}

	public void visitContent(Chunk chunk, boolean uploaded) {
		// Each uploaded chunk marks the stream published and submits the content update to the
		// FileItem found by this stream's key pair.
		if (uploaded) {
			published = true;
			((FileItem) ItemModel.getInstance().getItemInfoByKeyKey(key)).submitContentUpdate(content.getContent(), uploaded, accessRecord.isRegistered());
		}
	}

	/**
	 * Closes the stream
	 */
	public synchronized void close() throws IOException {
		content.close();
	}

	public long length() {
		long len;
		// Uses the same reader choice as read, so the length matches what read treats as end of
		// file.
		FileStampedReader reader = fileReader;
		if (reader == null) {
			len = this.reader.getFileLength();
		} else {
			len = reader.getFileLength();
		}
		return len;
	}

	public AbstractJob2 getSecondaryJob() {
		return content.getSecondaryJob();
	}

	public AbstractJob2 getPrimaryJob() {
		return content.getPrimaryJob();
	}

	public long getCachedSize() {
		return content.getCachedSize();
	}

	public void addToCache(File target) {
		// Only CachedContent can take the file; the access record's owner key is stored with it.
		if (content instanceof CachedContent) {
			// only cache if there are no segments
			if (!hasSegments()) {
				((CachedContent) content).addFile(target, accessRecord.getOwnerKey());
			}
		}
	}

	/**
	 * Checks if this file has segments
	 */
	private boolean hasSegments() {
		if (reader.getSegmentsSize() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isValid() {
		return valid;
	}

	public Content getContent() {
		return content;
	}

	public long getModTime() {
		return reader.getModTime();
	}

	public long getSize() {
		return reader.getFileLength();
	}

	public File saveTo(final File destination, boolean overwrite, ProgressListener progress) throws FeedbackException, IOException, InterruptedException {
		// Skips the copy when FileUtils.isUpToDate says the destination already matches this size
		// and modification time.
		if (FileUtils.isUpToDate(destination, getSize(), getModTime())) {
			return destination;
		}
		if (destination.exists() && !overwrite) {
			throw new DestinationAlreadyExistingException(destination);
		}
		// create temp file
		File part = partFileFor(destination);

		try {
			FileContentStream stream;
			try {
				stream = new FileContentStream(this);
				
				try {
					FileOutputStream output = new FileOutputStream(part);
					try {
						IoUtils.copyWithProgress(stream, output, progress);
					} finally {
						output.close();
					}
				} finally {
					stream.close();
				}
				
				stream.cancelAndWait();
			} catch (FileContentInvalidException e) {
				// An invalid content stream is reported as an IOException, with the original
				// exception as its cause.
				throw (IOException) new IOException().initCause(e);
			}

			if (overwrite) {
				if (destination.exists()) {
					destination.delete();
				}
			}
			// rename to target name
			if (part.renameTo(destination)) {
				destination.setLastModified(getModTime());
				addToCache(destination);
				return destination;
			}
			
			// After a failed rename, the destination is still accepted if its length and
			// modification time already match this content.
			if (destination.length() != getSize()
					|| destination.lastModified() != getModTime()) {
				throw new IOException("Renaming " + part + " to " + destination + " failed");
			}
			return destination;
		} finally {
			part.delete();
		}
	}

	private File partFileFor(File destination) {
		File parent = destination.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		int v = 0;
		// Picks the first free name: for report.pdf it tries report.pdf.part, then
		// report.pdf.part1, report.pdf.part2 and so on.
		File part = new File(parent, destination.getName() + ".part");
		while (part.exists()) {
			part = new File(parent, destination.getName() + ".part" + (++v));
		}
		return part;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ObtainedItemStream)) {
			return false;
		}
		ObtainedItemStream other = (ObtainedItemStream) o;
		// Two streams are equal when they share an access and a reader stamp; hashCode uses only
		// the access, so equal streams hash alike.
		if (other.accessRecord.getAccess().equals(accessRecord.getAccess()) && reader.getStamp() == other.reader.getStamp()) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return accessRecord.getAccess().hashCode();
	}
}
