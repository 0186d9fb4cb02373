/*
 * Records a file outside the cache that supplies content: its path, size, modification time and a
 * content key. Content keys are usually derived from a digest of the data. Presence is judged by
 * size and modification time only; isPresent falls back to alternate paths and adopts the first
 * one that matches. Reads use open, readAt and close, or readFullyAt, which opens the file for a
 * single call. toBytes writes format version 2, and the buffer constructor accepts versions 1 and
 * 2.
 */
package com.lanladex.domain.content.cache.data;

import crypto.CryptoSettings;
import com.lanladex.common.security.KeyedDigest;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.common.tools.ProgressListener;
import com.lanladex.common.tools.TaskAbortedException;
import cipher.SymmetricKey;
import resource.FileResource;
import resource.Resource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class ExternalFileSource {
	
	private String path;
	/**
	 * lastModified and size are the fingerprint that matchesFile compares against the file on
	 * disk.
	 */
	private long lastModified;
	private long size;
	private SymmetricKey contentKey;
	/**
	 * Non-null only between open and close.
	 */
	private RandomAccessFile readFile;
	private String[] alternatePaths;
	
	/**
	 * Hashes the source data to derive its content key and checks its size
	 */
	public ExternalFileSource(Resource fileName, long expectedSize, ProgressListener progressListener)
			throws ExternalDataSizeChangedException, IOException, TaskAbortedException {
		// Non-file resources get a null path, which matchesFile rejects, so such a source can only
		// be found through alternate paths.
		this.path = (fileName instanceof FileResource) ? ((FileResource) fileName).getPath() : null;
		this.lastModified = fileName.lastModified();
		this.alternatePaths = new String[0];
		KeyedDigest contentDig = new KeyedDigest(CryptoSettings.KEY_DIGEST);
		try {
			// updateFromStream returns the number of bytes hashed, which must equal expectedSize
			// or construction fails.
			this.size = contentDig.updateFromStream(fileName.openStream(), fileName.getSize(), progressListener);
			if (expectedSize != this.size) {
				throw new ExternalDataSizeChangedException(this.size, expectedSize);
			} else {
				// The key bytes are the digest of the content itself, so the key is derived from
				// the data rather than chosen.
				contentKey = SymmetricKey.fromBytes(contentDig.getDigestBytes());
			}
		} finally {
			contentDig.dispose();
		}
	}

	public ExternalFileSource(Resource fileName, byte[] buf, ProgressListener progressListener) {
		this.path = (fileName instanceof FileResource) ? ((FileResource) fileName).getPath() : null;
		this.lastModified = fileName.lastModified();
		this.alternatePaths = new String[0];
		this.size = buf.length;
		// Derives the key the same way but with no size check, because the bytes are already in
		// memory.
		contentKey = SymmetricKey.fromBytes(KeyedDigest.computeDigest(CryptoSettings.KEY_DIGEST, buf));
	}

	public ExternalFileSource(File file, SymmetricKey contentKey) {
		this.size = file.length();
		this.lastModified = file.lastModified();
		// Here the key is supplied by the caller, and size and time are taken from the file as it
		// is now.
		this.contentKey = contentKey;
		this.path = file.getAbsolutePath();
		this.alternatePaths = new String[0];
	}

	public ExternalFileSource(ByteBuffer buffer) {
		byte version = buffer.get();
		// With assertions disabled, any version other than 2 is parsed as version 1, which has no
		// alternate path list.
		assert (((version == 1)) | (version == 2));
		size = buffer.getLong();
		lastModified = buffer.getLong();
		path = BufferCodec.readUtf16String(buffer);
		contentKey = SymmetricKey.readKey(buffer);
		if (version == 2) {
			// The count is a signed byte, matching the (byte) cast in toBytes, and a negative
			// value yields an empty list.
			int count = buffer.get();
			if (count >= 0) {
				alternatePaths = new String[count];
				for (int i = 0; i < count; i++) {
					alternatePaths[i] = BufferCodec.readUtf16String(buffer);
				}
			} else {
				alternatePaths = new String[0];
			}
		} else {
			alternatePaths = new String[0];
		}
	}

	/**
	 * Adds an alternate path to the source, to be checked in case the default path is not valid
	 */
	public void addPath(String path) {
		if (path != null && !path.equals(this.path)) {
			// Ignores null and the current primary path; pushBounded is given 10 as its bound on
			// the list.
			alternatePaths = ArrayUtil.pushBounded(alternatePaths, path, new String[alternatePaths.length + 1], 10);
		}
	}
	
	/**
	 * Determines whether a cache source is valid, and switches to a different, working path if it exists
	 */
	public boolean isPresent() {
		if (matchesFile(path)) {
			return true;
		}
		// The primary path is checked without the lock; the lock keeps concurrent callers from
		// rewriting the alternate array at the same time.
		synchronized (this) {
			for (int i = 0; i < alternatePaths.length; i++) {
				String checkPath = alternatePaths[i];
				// Each alternate is removed before it is tested, and i-- keeps the index on the
				// next entry, so paths that fail are dropped permanently and a match leaves the
				// list to become the primary path.
				alternatePaths = ArrayUtil.removeAt(alternatePaths, i--, new String[alternatePaths.length - 1]);
				if (matchesFile(checkPath)) {
					this.path = checkPath;
					return true;
				}
			}
		}
		return false;
	}

	private boolean matchesFile(String checkPath) {
		if (checkPath == null) {
			return false;
		}
		File f = new File(checkPath);
		// File.length and lastModified return 0 for a missing file, so a missing path matches only
		// if both recorded values are 0.
		if (f.length() != size || lastModified != f.lastModified()) {
			return false;
		}
		return true;
	}
	
	public void ensurePresent()  throws ExternalFileDataException {
		if (!isPresent()) {
			throw new ExternalFileDataException();
		}
	}

	public void close() throws IOException {
		readFile.close();
		readFile = null;
	}

	public void open() throws ExternalFileDataException, FileNotFoundException {
		ensurePresent();
		// ensurePresent may switch path to an alternate, and that path is the one opened.
		readFile = new RandomAccessFile(path, "r");
	}
	
	/**
	 * Requires open; seek and read run under the lock so concurrent calls cannot move each other's
	 * file position.
	 */
	public synchronized int readAt(byte[] block, long position, int offset, int length) throws IOException {
		readFile.seek(position);
		return readFile.read(block, offset, length);
	}
	
	public synchronized void readFullyAt(byte[] block, long position, int offset, int length) throws IOException {
		// If the source is closed, it is opened for this call only and closed again in finally,
		// even when the read fails.
		boolean wasClosed = readFile == null;
		if (wasClosed) {
			open();
		}
		try {
			readFile.seek(position);
			readFile.readFully(block, offset, length);
		} finally {
			if (wasClosed) {
				close();
			}
		}
	}
	
	public SymmetricKey getContentKey() {
		return contentKey;
	}
	
	public long getSize() {
		return size;
	}
	
	public synchronized void toBytes(ByteBuffer buffer) {
		// Field order is version, size, lastModified, path, key, alternate count, alternates; the
		// buffer constructor reads them in this order.
		buffer.put((byte) 2);
		buffer.putLong(size);
		buffer.putLong(lastModified);
		BufferCodec.writeUtf16String(path, buffer);
		contentKey.toBytes(buffer);
		buffer.put((byte) alternatePaths.length); 
		for (int i = 0; i < alternatePaths.length; i++) {
			BufferCodec.writeUtf16String(alternatePaths[i], buffer);
		}
	}

	public static ExternalFileSource fromBytes(ByteBuffer buffer) {
		return new ExternalFileSource(buffer);
	}

	/**
	 * Returns an accessible path that starts with the given pattern.
	 * @param pattern If null, any path is returned
	 * @return The path or null if none is valid
	 */
	public String getPath(String pattern) {
		// isPresent may first switch the primary path; alternates are then checked again with
		// matchesFile, and the loop variable hides the field.
		if (isPresent()) {
			if (pattern == null) {
				return path;
			} else if (path.startsWith(pattern)) {
				return path;
			} else {
				for (String path : alternatePaths) {
					if (path.startsWith(pattern) && matchesFile(path)) {
						return path;
					}
				}
				return null;
			}
		} else {
			return null;
		}
	}
}
