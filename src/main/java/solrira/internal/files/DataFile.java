package solrira.internal.files;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import solrira.exception.AbortVisitException;
import solrira.exception.BasicFileOperationDatabaseException;
import solrira.exception.ClearDatabaseException;
import solrira.exception.IExceptionHandlingStrategy;
import solrira.exception.InvalidDataDatabaseException;
import solrira.exception.SerializationDatabaseException;
import solrira.internal.consumer.IEntryConsumer;
import solrira.internal.entries.Entry;

/**
 * One data file of a database. Entries are appended; positions passed in are offsets in this file,
 * positions passed to consumers are database positions (the file's base plus the offset).
 */
public class DataFile {
	private static final FileResourcePool POOL = new FileResourcePool();

	private File file;
	private int number;
	private long base;
	private long maxLength;
	private long size;
	private WrappedRandomAccessFile raf;
	/**
	 * Offset of the first damaged entry found by the last visit, or -1.
	 */
	private long damagedFrom = -1;

	protected DataFile() {
	}

	public DataFile(File file, int number, long maxLength) throws BasicFileOperationDatabaseException {
		this.file = file;
		this.number = number;
		this.maxLength = maxLength;
		this.base = number * maxLength;
		try {
			size = getRaf().length();
		} catch (IOException e) {
			throw new BasicFileOperationDatabaseException(e, file);
		}
	}

	private static WrappedRandomAccessFile open(File file) throws BasicFileOperationDatabaseException {
		synchronized (POOL) {
			return POOL.getOpenFile(file);
		}
	}

	private static void release(WrappedRandomAccessFile raf) {
		synchronized (POOL) {
			POOL.release(raf);
		}
	}

	private RandomAccessFile getRaf() throws BasicFileOperationDatabaseException {
		if (raf == null || raf.isClosed()) {
			raf = open(file);
		}
		return raf.getRandomAccessFile();
	}

	public long getSize() {
		return size;
	}

	public long getBase() {
		return base;
	}

	/**
	 * Writes the entry at the given offset and returns the number of bytes written.
	 * @throws MaxFileLenReachedException if the entry would end past the file's maximum length; an
	 *         empty file takes any entry
	 */
	public int put(Entry en, long pos) throws BasicFileOperationDatabaseException, DataFileAbandonedException, MaxFileLenReachedException {
		if (pos > 0 && pos + en.getSize() > maxLength) {
			throw new MaxFileLenReachedException();
		}
		try {
			RandomAccessFile r = getRaf();
			r.seek(pos);
			en.write(r);
			long end = r.getFilePointer();
			size = Math.max(size, end);
			return (int) (end - pos);
		} catch (IOException e) {
			throw new BasicFileOperationDatabaseException("Could not write entry", e, file);
		}
	}

	public Entry get(long pos) throws BasicFileOperationDatabaseException, InvalidDataDatabaseException, DataFileAbandonedException {
		if (pos < 0 || pos >= size) {
			throw new InvalidDataDatabaseException("Invalid position " + pos + " in " + file + " of size " + size);
		}
		try {
			RandomAccessFile r = getRaf();
			r.seek(pos);
			return Entry.read(r);
		} catch (EOFException e) {
			throw new InvalidDataDatabaseException("Entry at " + pos + " runs past the end of " + file, e);
		} catch (IOException e) {
			throw new BasicFileOperationDatabaseException(e, file);
		}
	}

	/**
	 * Passes every entry from startPos up to stopPos to the consumer, on a handle of its own. A
	 * damaged entry ends the scan of this file; the strategy is told, and the offset is kept for
	 * cutTail.
	 * @return false if the consumer asked to stop
	 */
	public boolean visit(IExceptionHandlingStrategy handling, long startPos, long stopPos, IEntryConsumer consumer)
			throws BasicFileOperationDatabaseException, ClearDatabaseException, SerializationDatabaseException, AbortVisitException,
			DataFileAbandonedException {
		WrappedRandomAccessFile scan = open(file);
		try {
			long pos = startPos;
			long count = 0;
			while (pos < stopPos) {
				if (scan.isClosed()) {
					scan = open(file);
				}
				RandomAccessFile r = scan.getRandomAccessFile();
				Entry entry;
				try {
					r.seek(pos);
					entry = Entry.read(r);
					if (pos + entry.getSize() > stopPos) {
						throw new InvalidDataDatabaseException("Entry at " + pos + " runs past " + stopPos + " in " + file);
					}
				} catch (InvalidDataDatabaseException e) {
					damaged(handling, count, pos, e);
					return true;
				} catch (EOFException e) {
					damaged(handling, count, pos, new InvalidDataDatabaseException("Entry at " + pos + " runs past the end of " + file, e));
					return true;
				} catch (IOException e) {
					throw new BasicFileOperationDatabaseException(e, file);
				}
				count++;
				if (!consumer.consume(entry, base + pos)) {
					return false;
				}
				pos += entry.getSize();
			}
			return true;
		} finally {
			release(scan);
		}
	}

	private void damaged(IExceptionHandlingStrategy handling, long count, long pos, InvalidDataDatabaseException e) throws ClearDatabaseException {
		long validEnd = handling.handleInvalidEntry(count, base + pos, e) - base;
		damagedFrom = validEnd >= 0 && validEnd < size ? validEnd : pos;
	}

	/**
	 * Cuts the file where the last visit found a damaged entry, so that new entries follow valid
	 * ones.
	 * @return true if the file was cut
	 */
	public boolean cutTail() throws BasicFileOperationDatabaseException {
		if (damagedFrom < 0) {
			return false;
		}
		try {
			getRaf().setLength(damagedFrom);
			size = damagedFrom;
			damagedFrom = -1;
			return true;
		} catch (IOException e) {
			throw new BasicFileOperationDatabaseException(e, file);
		}
	}

	public void close() {
		if (raf != null) {
			release(raf);
			raf = null;
		}
	}

	/**
	 * Gives the file the name it has in the database of the given name.
	 */
	public void rename(String name) throws BasicFileOperationDatabaseException {
		close();
		File target = new File(file.getParentFile(), DataFiles.fileName(name, number));
		if (!file.renameTo(target)) {
			throw new BasicFileOperationDatabaseException("Could not rename to " + target, file);
		}
		file = target;
	}

	/**
	 * Deletes the file; what is left is an abandoned file.
	 */
	public DataFile destroy() throws BasicFileOperationDatabaseException {
		close();
		if (file.exists() && !file.delete()) {
			throw new BasicFileOperationDatabaseException("Could not delete", file);
		}
		return new AbandonedDataFile(file);
	}
}
