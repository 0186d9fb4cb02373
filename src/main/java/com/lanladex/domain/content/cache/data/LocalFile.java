/*
 * Base record for one cached content entry identified by a hash key. It holds the size, last-use
 * time, a flag byte and an optional external file, and serializes them in a fixed order that the
 * buffer constructor and fromBuffer read back. Subclasses decide where full data lives through
 * hasFullData, getDataSize, isNotStored, verify and getType. Access is reference-counted: the
 * first open opens the external file, and the last close disposes it and saves. save registers the
 * entry with the cache again or carries out a requested deletion, and notifyChanged wakes threads
 * blocked in waitUntilComplete.
 */
package com.lanladex.domain.content.cache.data;

import app.job.AbstractJob2;
import app.logging.ErrorReporter;

import cipher.SymmetricKey;

import app.cache.FileCache;

import com.lanladex.common.data.ClockSync;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.exception.PatienceOverException;
import com.lanladex.common.tools.CommonUtils;
import com.lanladex.common.tools.ProgressAdapter;
import com.lanladex.common.tools.ProgressListener;
import com.lanladex.common.tools.TaskAbortedException;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * This class contains information about a file stored in the cache. It
 * represents a reference to a file on the local file system
 * 
 */
public abstract class LocalFile {
	/**
	 * External file holding the content on disk, or null. It is dropped, together with
	 * PATH_PRESENT_FLAG, when it vanishes or fails to open.
	 */
	private ExternalFileSource file;
	/**
	 * Set by markForDeletion and consumed by the next save, which deletes the entry only if
	 * isNotStored returns true.
	 */
	private boolean pendingDelete;
	/**
	 * Becomes false when markInvalid finds no present external file; setPinned then throws
	 * LocalInvalidException.
	 */
	private boolean valid;
	protected FileCache cache;
	private HashKey key;
	/**
	 * Count of open calls not yet matched by close, changed only under this object's monitor.
	 */
	private int openCount;
	/**
	 * Bit set of the flag constants below, serialized as a single byte.
	 */
	protected byte flags;
	/**
	 * Is the file pinned?
	 */
	private static final byte PINNED_FLAG = 1 << 0;

	/**
	 * Does this file exist on the local file system?
	 */
	private static final byte PATH_PRESENT_FLAG = 1 << 1;

	/**
	 * Is this local file registered?
	 */
	private static final byte REGISTERED_FLAG = 1 << 2;

	/**
	 * Is the entire file data present?
	 */
	protected static final byte DATA_PRESENT_FLAG = 1 << 3;

	/**
	 * This flag indicates that the check in checkIntegrity() was done. It is
	 * used to avoid repeatedly checking the integrity
	 */
	private static final byte HASH_CHECKED_FLAG = 1 << 5;

	private long size;
	/**
	 * Time of the last save, taken from ClockSync; also set at construction.
	 */
	private long lastUsed;

	public LocalFile(FileCache cache, HashKey key, long size) {
		assert cache != null;
		this.key = key;
		this.size = size;
		valid = true;
		this.cache = cache;
		this.lastUsed = ClockSync.getTimeMillis();
	}

	public abstract void verify(ProgressListener progress)
			throws HashCheckFailedException, IOException, TaskAbortedException;

	/**
	 * verify runs at most once, because HASH_CHECKED_FLAG is set only after success; a failed
	 * check is repeated on the next call. TaskAbortedException is rethrown unchecked because this
	 * method does not declare it.
	 */
	public void checkIntegrity() throws HashCheckFailedException, IOException {
		if (!CommonUtils.hasBits(flags, HASH_CHECKED_FLAG)) {
			try {
				verify(new ProgressAdapter());
				flags = CommonUtils.toggleBits(flags, HASH_CHECKED_FLAG, true);
			} catch (TaskAbortedException e) {
				throw new ApplicationRuntimeException(e);
			}
		}
	}

	public LocalFile(FileCache cache, ByteBuffer b) {
		// Fields are read in the order toBytes writes them: type, key, flags, lastUsed, size, then
		// the external file only when PATH_PRESENT_FLAG is set.
		byte type = b.get();
		assert type == getType();
		key = HashKey.createFromData(b);
		this.flags = b.get();
		lastUsed = b.getLong();
		size = b.getLong();
		valid = true;
		assert cache != null;
		this.cache = cache;
		if (hasFlag(PATH_PRESENT_FLAG)) {
			this.file = ExternalFileSource.fromBytes(b);
		}
	}

	public void markForDeletion() {
		this.pendingDelete = true;
	}

	public void updateFrom(ExternalFileSource newFile, EncodedDataFile data,
			boolean force) throws IOException {
		// The data must belong to this entry's key. The hash-checked flag then mirrors the data's
		// validity, so checkIntegrity either skips verification or repeats it.
		assert key.equals(data.getHash()) : key + ", " + data.getHash();
		setFile(newFile);
		setFlag(HASH_CHECKED_FLAG, data.isValid());
	}

	public synchronized void setFile(ExternalFileSource newFile)
			throws IOException {

		// A null or absent new file is ignored without saving. If the current file is gone, the
		// new one replaces it and is opened when this entry is open; otherwise the new path is
		// only added to the current file.
		if (newFile != null && newFile.isPresent()) {
			if (file == null || !file.isPresent()) {
				if (isOpen()) {
					if (file != null) {
						file.close();
					}
					newFile.open();
				}
				file = newFile;
				setFlag(PATH_PRESENT_FLAG, true);
			} else {
				file.addPath(newFile.getPath(null));
			}
			save();
		}
	}

	public HashKey getKey() {
		return key;
	}

	public synchronized void setPinned(boolean pinned, boolean allowReinsert)
			throws LocalInvalidException {
		if (valid) {
			if (pinned != isPinned()) {
				// Flipping the bit is enough because pinned differs from it. allowReinsert saves
				// even without a change, which refreshes lastUsed and registers the entry again.
				flags ^= PINNED_FLAG;
				save();
			} else if (allowReinsert) {
				save();
			}
		} else {
			throw new LocalInvalidException();
		}
	}

	public boolean isPinned() {
		return hasFlag(PINNED_FLAG);
	}

	public long getSize() {
		return size;
	}

	public final boolean isComplete() {
		// Checking hasFileData may drop an external file that has vanished.
		return hasFullData() || hasFileData();
	}

	public abstract boolean hasFullData();

	public boolean isRegistered() {
		return hasFlag(REGISTERED_FLAG);
	}

	protected boolean hasFlag(byte flag) {
		// True only when every bit of flag is set.
		return (flags & flag) == flag;
	}

	protected void setFlag(byte flag, boolean on) {
		// Flips the bits only when the state differs, so for a single-bit flag the result equals
		// on.
		if (on != hasFlag(flag)) {
			flags ^= flag;
		}
	}

	public void setRegistered(boolean isRegistered) {
		setFlag(REGISTERED_FLAG, isRegistered);
	}

	public synchronized void save() {
		// A pending deletion is cleared whether or not it is carried out. If isNotStored is false,
		// the entry is saved normally instead.
		if (pendingDelete) {
			pendingDelete = false;
			if (isNotStored()) {
				try {
					cache.delete(this);
				} catch (CannotDeleteLocalFileException e) {
					ErrorReporter.reportError(e);
				}
				// A deleted entry is not registered again, and its lastUsed stays unchanged.
				return;
			}
		}
		lastUsed = ClockSync.getTimeMillis();
		cache.register(this);
	}

	public long getLastUsed() {
		return lastUsed;
	}

	/**
	 * Whether the data of this file is no longer stored; checked before a
	 * pending deletion is carried out
	 */
	protected abstract boolean isNotStored();

	public abstract long getDataSize();

	public final synchronized void open(boolean keepAlive) throws IOException {
		// Only the first open touches the external file; later opens with keepAlive call onReopen
		// instead.
		if (openCount == 0) {
			openFile(keepAlive);
		} else if (keepAlive) {
			onReopen();
		}
		// This line is not reached if openFile throws, so a failed first open leaves the count at
		// 0 and needs no close.
		openCount++;
	}

	protected void onReopen() throws IOException {
	}

	protected void openFile(boolean keepAlive) throws IOException {
		if (file != null) {
			try {
				file.open();
			} catch (IOException ex) {
				// A file that fails to open is forgotten before the error propagates, so
				// hasFileData reports false afterwards.
				file = null;
				setFlag(PATH_PRESENT_FLAG, false);
				throw ex;
			}
		}
	}

	public final synchronized void close() throws IOException {
		// Each close must match an open. The last one disposes the file and saves, which may carry
		// out a pending deletion; an extra close only trips the assertion.
		openCount--;
		if (openCount == 0) {
			dispose();
			save();
		}
		assert openCount >= 0;
	}

	protected void dispose() throws IOException {
		if (file != null) {
			file.close();
		}
	}

	public boolean isOpen() {
		return openCount > 0;
	}

	public int getOpenCount() {
		return openCount;
	}

	public boolean hasFileData() {
		// Presence is checked on each call. A vanished file is closed if this entry is open, then
		// dropped with its flag, so later calls return false at once.
		if (file == null) {
			return false;
		} else if (file.isPresent()) {
			return true;
		} else {
			if (isOpen()) {
				try {
					file.close();
				} catch (IOException e) {
					ErrorReporter.reportError(e);
				}
			}
			file = null;
			setFlag(PATH_PRESENT_FLAG, false);
			return false;
		}
	}

	public boolean isDeletable() {
		return !isOpen() && !isPinned();
	}

	public synchronized void markInvalid()
			throws CannotDeleteLocalFileException {
		if (!isDeletable()) {
			throw new CannotDeleteLocalFileException();
		}
		// Invalidation only takes effect when no present external file exists; with one, the entry
		// stays valid.
		valid = file != null && file.isPresent();
	}

	public int read(SymmetricKey key, byte[] output, long inputOffset,
			int outputOffset, int maxLength) throws IOException {
		// The base read ignores the key and returns raw bytes from the external file.
		if (file == null) {
			throw new IOException("File data not present");
		}
		return file.readAt(output, inputOffset, outputOffset, maxLength);
	}

	public boolean isValid() {
		return valid;
	}

	public boolean isReady(long revision) {
		return isComplete();
	}

	public final synchronized void waitUntilComplete(AbstractJob2 job,
			int timeOutMillis, long revision) throws PatienceOverException,
			InterruptedException {
		// A zero timeout waits without limit, rechecking every 100 ms, so the loop also sees
		// changes that were not followed by notifyChanged.
		if (timeOutMillis == 0) {
			while (!isReady(revision)) {
				wait(100);
			}
		} else {
			long now = System.currentTimeMillis();
			// With timeOutMillis 1000 starting at 0, the first wait lasts up to 1050 ms. If the
			// entry is still not ready after that, PatienceOverException is thrown.
			long to = now + timeOutMillis;
			while (now < to && !isReady(revision)) {
				wait(to - now + 50);
				now = System.currentTimeMillis();
			}
			if (!isReady(revision)) {
				throw new PatienceOverException();
			}
		}
	}

	protected synchronized void notifyChanged() {
		// Wakes every thread in waitUntilComplete so it rechecks isReady.
		notifyAll();
	}

	protected ExternalFileSource getExternalFile() {
		return file;
	}

	public String getPath(String normalizedPath) {
		return (file == null) ? null : file.getPath(normalizedPath);
	}

	public static LocalFile fromBuffer(FileCache cache, ByteBuffer data) {
		// Peeks at the type byte without moving the position, because the chosen constructor reads
		// it again. 1 selects DatabaseLocalFile, 2 selects PartialCacheEntry, and any other value
		// throws.
		byte type = data.get(data.position());
		switch (type) {
		case 1:
			return new DatabaseLocalFile(cache, data);
		case 2:
			return new PartialCacheEntry(cache, data);
		}
		throw new ApplicationRuntimeException("Unknown file type");
	}

	protected abstract byte getType();

	@Override
	public String toString() {
		return "Local " + getKey() + ", " + getSize() + ", " + getExternalFile();
	}

	public void toBytes(ByteBuffer b) {
		b.put(getType());
		key.toBytes(b);
		// The field is read once, so the flag and the trailing file data agree even if the field
		// changes meanwhile.
		ExternalFileSource external = this.file;
		// PATH_PRESENT_FLAG is written from whether a file is attached now, so the constructor
		// reads file data exactly when it follows.
		b.put(CommonUtils.toggleBits(flags, PATH_PRESENT_FLAG,
				(external != null)));
		b.putLong(lastUsed);
		b.putLong(size);
		if (external != null) {
			external.toBytes(b);
		}
	}
}
