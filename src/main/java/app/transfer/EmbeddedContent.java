/*
 * Content whose bytes travel inside the chunk itself, so there is no cache, no job and nothing to
 * open or close. Reads decode the chunk's data with the given key and copy from it.
 */
package app.transfer;

import app.job.AbstractJob2;
import app.logging.ErrorReporter;
import services.ServiceLocator;
import chunk.DataChunk;
import cipher.SymmetricKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.domain.content.cache.data.LocalFile;
import com.lanladex.domain.content.filecontent.exception.FileAlreadyUploadedException;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import transactions.LocalFileTask;

public class EmbeddedContent extends Content {
	public EmbeddedContent(DataChunk content) {
		super(content);
	}

	public AbstractJob2 getPrimaryJob() {
		return null;
	}

	public AbstractJob2 getSecondaryJob() {
		return null;
	}

	/**
	 * Always throws, since the data is already present in the chunk.
	 */
	public AbstractJob2 startDownload(KeyKey keys, long position) throws FileAlreadyUploadedException {
		throw new FileAlreadyUploadedException();
	}

	/**
	 * A straight copy is tried first; when start or length runs past the data, the copy is
	 * clamped. With 10 data bytes, start 6 and length 8 copy 4 bytes and return 4. A start of 12
	 * is clamped to 10 and returns 0.
	 */
	public int read(AbstractJob2 jobs[], KeyKey keys, SymmetricKey symKey, byte[] buf, long start, int offset, int length, int timeout) {
		byte[] data = ((DataChunk) getContent()).getData(symKey);
		assert(data!=null);
		try {
			System.arraycopy(data, (int) start, buf, offset, length);
		} catch(IndexOutOfBoundsException e) {
			long commonStart = Math.min(start, data.length);
			// set length to the maximum number of available bytes
			length = (int) Math.min(data.length-commonStart, length);
			System.arraycopy(data, (int) commonStart, buf, offset, length);
		}
		return length;
	}

	public void open() {

	}

	public void close() {
	}

	public LocalFile getCache() {
		return null;
	}

	public void register(AbstractSignedMessage signatureAsLink, KeyKey nameKey, long position) {
		try {
			// The report carries a fresh Exception to record the call stack. Either exception,
			// whether raised while building the report or while running the task, ends the call
			// silently.
			ErrorReporter.reportErrorWithComment("Embedded registration "+getContent()+", "+nameKey+", "+ServiceLocator.getElementCache().findElement(nameKey), new Exception());
			new LocalFileTask(nameKey, getContent(), true, true).execute();
		} catch(NotLoggedInException e) {
		} catch (ElementException e) {
		}
	}

	public void visit(ContentVisitor visitor) {
		visitor.visitContent(getContent(), true);
	}

	/**
	 * The full chunk size, because all data is already local.
	 */
	public long getCachedSize() {
		return ((DataChunk)getContent()).getSize();
	}
}
