/*
 * A cache entry whose content bytes live in the cache's small database, keyed by the entry's hash,
 * with a soft-referenced copy kept in memory. Whenever an external file is present, the entry uses
 * the base class's file instead. storeData and loadData fill the soft copy with the stored bytes
 * and set decoded; read then decrypts that copy once with the given key and keeps the plaintext.
 * DATA_PRESENT_FLAG records that the database holds the full data, and markInvalid removes the
 * database entry and clears the flag.
 */
package com.lanladex.domain.content.cache.data;

import com.lanladex.common.tools.TaskAbortedException;
import crypto.CryptoSettings;

import cipher.SymmetricKey;

import app.cache.FileCache;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.security.KeyedDigest;
import com.lanladex.common.tools.ProgressListener;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;

import solrira.exception.BasicFileOperationDatabaseException;
import solrira.exception.DatabaseClosedDatabaseException;
import solrira.exception.DatabaseException;
import solrira.exception.SerializationDatabaseException;

public class DatabaseLocalFile extends LocalFile {
	/**
	 * The GC may clear this, so storeData and loadData check get() for null before using it.
	 */
	private SoftReference softData;
	/**
	 * True while softData holds the bytes as stored and read must still decrypt them; false once
	 * read has replaced them with plaintext.
	 */
	private boolean decoded;

	public DatabaseLocalFile(FileCache cache, HashKey key, long size) {
		super(cache, key, size);
	}

	@Override
	public void verify(ProgressListener progress)
			throws HashCheckFailedException, IOException, TaskAbortedException {
		// The digest covers exactly what readFullData returns, so the check passes only if
		// getKey() is the hash of that stored, encrypted form.
		byte[] data = readFullData();
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		KeyedDigest digest = new KeyedDigest(CryptoSettings.DIGEST_TYPE);
		try {
			digest.updateFromStream(in, data.length, progress);
			HashKey found = digest.getHashKey();
			if (!getKey().equals(found)) {
				throw new HashCheckFailedException(found, getKey());
			}
		} finally {
			// Disposed in finally so the digest is released even when the hash check fails or the
			// task is aborted.
			digest.dispose();
		}
	}

	@Override
	protected void dispose() throws IOException {
		super.dispose();
		// Runs when the last holder closes; the next read reloads the bytes from the database and
		// decrypts them again.
		softData = null;
	}

	public DatabaseLocalFile(FileCache cache, ByteBuffer b) {
		super(cache, b);
	}

	@Override
	public boolean hasFullData() {
		return hasFlag(DATA_PRESENT_FLAG);
	}

	@Override
	public long getDataSize() {
		// There is no partial count: the size counts in full only when the database holds the
		// whole data.
		return hasFullData() ? getSize() : 0;
	}

	@Override
	protected synchronized void openFile(boolean keepAlive) {
		// The file is opened only when one is present. An IOException is swallowed here because
		// the base openFile has already dropped the file, so read falls back to the database.
		if (hasFileData()) {
			try {
				super.openFile(keepAlive);
			} catch (IOException ex) {
			}
		}
	}

	@Override
	public synchronized void updateFrom(ExternalFileSource newFile,
			EncodedDataFile data, boolean force) throws IOException {
		// The base call sets the external file and the hash-checked flag first; then the encoded
		// bytes are stored in the database.
		super.updateFrom(newFile, data, force);
		storeData(data.getData());
	}
	
	public synchronized void storeData(byte[] data) throws IOException {
		try {
			// A live soft copy is kept rather than replaced, so plaintext already produced by read
			// is not swapped back to the stored form.
			if (softData == null || softData.get() == null) {
				softData = new SoftReference(data);
				decoded = true;
			}
			setFlag(DATA_PRESENT_FLAG, true);
			// Wakes threads blocked in waitUntilComplete, which now see isComplete as true through
			// the flag set just above.
			notifyChanged();
			cache.getSmallDatabase().put(getKey(), data);
			// Refreshes lastUsed and registers the entry with the cache again.
			save();
		} catch (DatabaseException e) {
			throw new IOException(e.getMessage());

		}
	}

	@Override
	protected boolean isNotStored() {
		// Decides whether a pending deletion goes ahead in save. A closed database or a
		// file-operation failure reports stored, so nothing is deleted; a serialization failure
		// reports not stored.
		try {
			return !cache.getSmallDatabase().contains(getKey());
		} catch (DatabaseClosedDatabaseException e) {
			return false;
		} catch (SerializationDatabaseException e) {
			return true;
		} catch (BasicFileOperationDatabaseException ex) {
			return false;
		}
	}

	private byte[] loadData() throws IOException {
		// The soft copy may already hold plaintext; read tells the two states apart through
		// decoded.
		if (softData != null) {
			byte[] soft = (byte[]) softData.get();
			if (soft != null) {
				return soft;
			}
		}
		try {
			byte[] data = (byte[]) cache.getSmallDatabase().get(getKey());
			// A missing database entry marks the entry for deletion and fails the read. The
			// deletion happens at the next save, if isNotStored agrees.
			if (data == null) {
				markForDeletion();
				throw new IOException("Could not find content " + getKey());
			} else {
				// Restores DATA_PRESENT_FLAG when the bytes exist but the entry was not complete,
				// for example after the flag was lost.
				if (!isComplete()) {
					setFlag(DATA_PRESENT_FLAG, true);
				}
				decoded = true;
				softData = new SoftReference(data);
				return data;
			}
		} catch (DatabaseException e) {
			throw new IOException(e.getMessage());

		}
	}

	@Override
	public synchronized int read(SymmetricKey key, byte[] output,
			long inputOffset, int outputOffset, int maxLength)
			throws IOException {
		// An external file takes priority; the base read returns its bytes without using the key.
		if (hasFileData()) {
			return super.read(key, output, inputOffset, outputOffset, maxLength);
		} else {
			byte[] data = loadData();
			// Decrypts the whole stored array once and caches the plaintext, so later reads at
			// other offsets skip decryption.
			if (decoded) {
				data = key.decrypt(ByteBuffer.wrap(data), new int[] { 0 })
						.array();
				decoded = false;
				softData = new SoftReference(data);
			}
			// With 100 bytes, offset 100 returns 0 and offset 101 returns -1.
			if (inputOffset > data.length) {
				return -1;
			}
			// Copies at most maxLength bytes and never past the end; 100 bytes at offset 90 with
			// maxLength 32 gives 10.
			int len = Math.min(maxLength, data.length - (int) inputOffset);

			System.arraycopy(data, (int) inputOffset, output, outputOffset, len);
			return len;
		}
	}

	public byte[] readFullData() throws IOException {
		try {
			// The local variable cache shadows the field, hence this.cache; a database hit is
			// returned as stored.
			byte[] cache = (byte[]) this.cache.getSmallDatabase().get(getKey());
			if (cache != null) {
				return cache;
			}
			ExternalFileSource file = super.getExternalFile();
			if (file == null) {
				throw new FileNotFoundException("Could not find " + getKey()
						+ " in cache");
			}
			// Otherwise the whole external file is read into memory, with its size cast to int,
			// and encrypted with its content key. This branch thus also yields encrypted bytes,
			// like the database copy.
			byte[] result = new byte[(int) file.getSize()];
			file.readFullyAt(result, 0L, 0, result.length);

			ByteBuffer buffer = ByteBuffer.wrap(result);
			return file.getContentKey().encrypt(buffer, new int[] { 0 })
					.array();
		} catch (DatabaseException e) {
			throw new IOException(e.getMessage());

		}

	}

	@Override
	protected byte getType() {
		// LocalFile.fromBuffer maps type byte 1 back to this class.
		return 1;
	}

	@Override
	public void toBytes(ByteBuffer b) {
		// Adds no fields, since the content itself lives in the database, not in the serialized
		// entry.
		super.toBytes(b);
	}

	@Override
	public void markInvalid() throws CannotDeleteLocalFileException {
		try {
			// The base check runs first, so an open or pinned entry throws before its database
			// entry is removed.
			super.markInvalid();
			cache.getSmallDatabase().remove(getKey());
			if (hasFlag(DATA_PRESENT_FLAG)) {
				setFlag(DATA_PRESENT_FLAG, false);
			}
		} catch (DatabaseException e) {
			// Database errors here become unchecked, unlike the IOException wrapping used
			// elsewhere in this class.
			throw new ApplicationRuntimeException(e);
		}
	}
}
