package solrira;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import solrira.exception.AbortVisitException;
import solrira.exception.BasicFileOperationDatabaseException;
import solrira.exception.ClearDatabaseException;
import solrira.exception.DatabaseClosedDatabaseException;
import solrira.exception.IExceptionHandlingStrategy;
import solrira.exception.InvalidDataDatabaseException;
import solrira.exception.PartialPutException;
import solrira.exception.SerializationDatabaseException;
import solrira.internal.consumer.AbstractConsumer;
import solrira.internal.consumer.RecoveryConsumer;
import solrira.internal.entries.AddEntry;
import solrira.internal.entries.AddEntryChecksum;
import solrira.internal.entries.Entry;
import solrira.internal.entries.HashFunction;
import solrira.internal.entries.RemoveEntry;
import solrira.internal.files.DataFileAbandonedException;
import solrira.internal.files.DataFiles;
import solrira.internal.files.Lock;
import solrira.internal.index.IIndex;
import solrira.internal.index.PersistentIndex;
import solrira.internal.index.Stats;
import solrira.serializer.ISerializer;
import solrira.service.IPersistedMap;
import solrira.service.IProgressMonitor;
import solrira.service.IVisitor;

/**
 * A persisted map in the directory dir under the name name: the data files hold every put and
 * remove as an appended entry, the index maps the key hash to the newest entry, whose previous
 * position leads to older entries with the same hash. The index is saved on close together with
 * the data size it covers; entries written after that are indexed again on the next open. A lock
 * file keeps other processes out while the database is open.
 *
 * With checksums set, values are stored in checksummed blocks (and can be written piece by piece
 * through the partial put methods); otherwise as plain values.
 */
public class SingleMapDatabase<K, V> implements IPersistedMap<K, V> {
	private static final long DEFAULT_MAX_FILE_LENGTH = 1L << 30;
	private static final int INDEX_CAPACITY = 1024;
	private static final String COMPACT_SUFFIX = "-compact";
	private static final String INDEX_SUFFIX = ".pindex";
	/**
	 * Auto compaction is considered after this many writes; it runs when the data is larger than
	 * COMPACT_MIN_SIZE and less than COMPACT_FILL_RATIO of the entries are still current.
	 */
	private static final int COMPACT_CHECK_INTERVAL = 1000;
	private static final long COMPACT_MIN_SIZE = 1L << 20;
	private static final double COMPACT_FILL_RATIO = 0.5;

	private final IExceptionHandlingStrategy strategy;
	private final File dir;
	private final String name;
	private final ISerializer<K> keySerializer;
	private final ISerializer<V> valueSerializer;
	private final long maxFileLength;
	private final boolean checksums;
	private final HashFunction<K> hash;
	private Lock lock;
	private DataFiles data;
	private IIndex index;
	private boolean closed;
	private boolean autoCompact = true;
	private int writesSinceCompactCheck;
	private int visiting;

	public SingleMapDatabase(IExceptionHandlingStrategy strategy, File dir, String name, ISerializer<K> keySerializer,
			ISerializer<V> valueSerializer) throws BasicFileOperationDatabaseException, InterruptedException {
		this(strategy, dir, name, keySerializer, valueSerializer, DEFAULT_MAX_FILE_LENGTH);
	}

	public SingleMapDatabase(IExceptionHandlingStrategy strategy, File dir, String name, ISerializer<K> keySerializer,
			ISerializer<V> valueSerializer, long maxFileLength) throws BasicFileOperationDatabaseException, InterruptedException {
		this(strategy, dir, name, keySerializer, valueSerializer, maxFileLength, false);
	}

	/**
	 * @param maxFileLength the length at which a data file is full and the next one is started
	 * @param checksums whether values are stored in checksummed blocks
	 */
	public SingleMapDatabase(IExceptionHandlingStrategy strategy, File dir, String name, ISerializer<K> keySerializer,
			ISerializer<V> valueSerializer, long maxFileLength, boolean checksums) throws BasicFileOperationDatabaseException,
			InterruptedException {
		this.strategy = strategy;
		this.dir = dir;
		this.name = name;
		this.keySerializer = keySerializer;
		this.valueSerializer = valueSerializer;
		this.maxFileLength = maxFileLength;
		this.checksums = checksums;
		this.hash = new HashFunction<K>();
		this.lock = new Lock(dir, name);
		try {
			finishInterruptedCompaction();
			data = new DataFiles(dir, name, maxFileLength);
			index = new PersistentIndex(dir, name, data.getEndPos(), INDEX_CAPACITY);
			recover();
		} catch (BasicFileOperationDatabaseException e) {
			if (data != null) {
				data.close();
			}
			lock.release();
			throw e;
		}
	}

	/**
	 * Indexes the entries written after the index was last saved. Damaged entries at the end of a
	 * data file are cut off.
	 */
	private void recover() throws BasicFileOperationDatabaseException {
		long start = index.getStats().size;
		if (start < data.getEndPos()) {
			try {
				data.visit(strategy, start, new RecoveryConsumer<K, V>(hash, index));
				data.cutDamaged();
			} catch (ClearDatabaseException e) {
				clearAll();
			} catch (SerializationDatabaseException e) {
				throw new BasicFileOperationDatabaseException(e);
			} catch (AbortVisitException e) {
				throw new BasicFileOperationDatabaseException(e);
			}
			index.save(data.getEndPos(), false);
		}
	}

	/**
	 * A compaction writes the new data and saves its index under name-compact before the old files
	 * are deleted. If it was stopped after that, its files are taken; if it was stopped before,
	 * they are deleted.
	 */
	private void finishInterruptedCompaction() throws BasicFileOperationDatabaseException {
		String tmpName = name + COMPACT_SUFFIX;
		File tmpIndex = new File(dir, tmpName + INDEX_SUFFIX);
		if (DataFiles.findNumbers(dir, tmpName).isEmpty() && !tmpIndex.exists()) {
			return;
		}
		DataFiles tmp = new DataFiles(dir, tmpName, maxFileLength);
		if (tmpIndex.exists() && DataFiles.findNumbers(dir, name).isEmpty()) {
			tmp.rename(name);
			tmp.close();
			File target = new File(dir, name + INDEX_SUFFIX);
			target.delete();
			if (!tmpIndex.renameTo(target)) {
				throw new BasicFileOperationDatabaseException("Could not rename", tmpIndex);
			}
		} else {
			tmp.destroy();
			tmpIndex.delete();
		}
	}

	private void checkOpen() throws DatabaseClosedDatabaseException {
		if (closed) {
			throw new DatabaseClosedDatabaseException("Database " + name + " in " + dir + " is closed");
		}
	}

	/**
	 * Deletes all data and starts an empty index.
	 */
	private void clearAll() throws BasicFileOperationDatabaseException {
		data.destroy();
		index.deleteFile();
		data = new DataFiles(dir, name, maxFileLength);
		index = new PersistentIndex(dir, name, 0, INDEX_CAPACITY);
		index.save(0, false);
	}

	/**
	 * The newest entry for the key, a RemoveEntry included, or null. Damaged data and missing
	 * files go to the strategy and count as no entry.
	 */
	private Entry findEntry(byte[] key) throws BasicFileOperationDatabaseException {
		try {
			long pos = index.getPosition(hash.getHash(key));
			while (pos >= 0) {
				Entry entry = data.getEntry(pos);
				if (entry.hasKey(key)) {
					return entry;
				}
				long prev = entry.getPrevPos();
				if (prev >= pos) {
					throw new InvalidDataDatabaseException("Invalid previous position " + prev + " of entry at " + pos);
				}
				pos = prev;
			}
			return null;
		} catch (InvalidDataDatabaseException e) {
			return handleInvalidData(e);
		} catch (DataFileAbandonedException e) {
			try {
				strategy.handleMissingFile(e);
			} catch (ClearDatabaseException ce) {
				clearAll();
			}
			return null;
		}
	}

	private <T> T handleInvalidData(InvalidDataDatabaseException e) throws BasicFileOperationDatabaseException {
		try {
			strategy.handleInvalidData(e);
		} catch (ClearDatabaseException ce) {
			clearAll();
		}
		return null;
	}

	/**
	 * The newest entry for the key if it holds a complete value, else null.
	 */
	private Entry findValueEntry(byte[] key) throws BasicFileOperationDatabaseException {
		Entry entry = findEntry(key);
		if (entry == null || entry.getType() == 2 || !entry.isComplete()) {
			return null;
		}
		return entry;
	}

	private byte[] readValue(Entry entry) throws BasicFileOperationDatabaseException {
		try {
			return entry.getValue();
		} catch (InvalidDataDatabaseException e) {
			return handleInvalidData(e);
		}
	}

	private void append(byte[] key, Entry entry) throws BasicFileOperationDatabaseException {
		try {
			long pos = data.put(entry);
			index.put(hash.getHash(key), pos);
			entry.doStats(index.getStats());
		} catch (DataFileAbandonedException e) {
			throw new BasicFileOperationDatabaseException(e);
		}
		if (autoCompact && visiting == 0 && ++writesSinceCompactCheck >= COMPACT_CHECK_INTERVAL) {
			writesSinceCompactCheck = 0;
			Stats stats = index.getStats();
			if (data.getSize() > COMPACT_MIN_SIZE && stats.addEntries > 0 && stats.getFillRatio() < COMPACT_FILL_RATIO) {
				compactNow(null);
			}
		}
	}

	private long prevPos(byte[] key) throws BasicFileOperationDatabaseException {
		return index.getPosition(hash.getHash(key));
	}

	public synchronized void put(K key, V value) throws DatabaseClosedDatabaseException, SerializationDatabaseException,
			BasicFileOperationDatabaseException {
		checkOpen();
		byte[] k = keySerializer.toBytes(key);
		byte[] v = valueSerializer.toBytes(value);
		long prev = prevPos(k);
		append(k, checksums ? new AddEntryChecksum(k, v, prev, true) : new AddEntry(k, v, prev));
	}

	public synchronized V get(K key) throws SerializationDatabaseException, DatabaseClosedDatabaseException,
			BasicFileOperationDatabaseException {
		checkOpen();
		index.getStats().gets++;
		Entry entry = findValueEntry(keySerializer.toBytes(key));
		if (entry == null) {
			return null;
		}
		byte[] v = readValue(entry);
		return v == null ? null : valueSerializer.fromBytes(v, 0);
	}

	public synchronized boolean contains(K key) throws DatabaseClosedDatabaseException, SerializationDatabaseException,
			BasicFileOperationDatabaseException {
		checkOpen();
		index.getStats().contains++;
		return findValueEntry(keySerializer.toBytes(key)) != null;
	}

	/**
	 * Writes a removal only if the key has a value, a partial one included.
	 */
	public synchronized void remove(K key) throws DatabaseClosedDatabaseException, SerializationDatabaseException,
			BasicFileOperationDatabaseException {
		checkOpen();
		byte[] k = keySerializer.toBytes(key);
		Entry entry = findEntry(k);
		if (entry != null && entry.getType() != 2) {
			append(k, new RemoveEntry(k, prevPos(k)));
		}
	}

	/**
	 * Visits every key with a complete value, in the order the values were written. Values that are
	 * damaged or cannot be read go to the strategy and are left out.
	 */
	public synchronized void visit(final IVisitor<K, V> visitor) throws BasicFileOperationDatabaseException,
			DatabaseClosedDatabaseException {
		checkOpen();
		visitEntries(new AbstractConsumer<K, V>(hash, strategy, index, data) {
			@Override
			protected void visit(Entry entry) throws SerializationDatabaseException, BasicFileOperationDatabaseException,
					AbortVisitException, ClearDatabaseException {
				if (!entry.isComplete()) {
					return;
				}
				byte[] v;
				try {
					v = entry.getValue();
				} catch (InvalidDataDatabaseException e) {
					strategy.handleInvalidData(e);
					return;
				}
				try {
					visitor.visit(keySerializer.fromBytes(entry.getKey(), 0), valueSerializer.fromBytes(v, 0));
				} catch (SerializationDatabaseException e) {
					strategy.handleSerializationProblem(e);
				}
			}
		});
	}

	/**
	 * Runs the consumer over all entries; an AbortVisitException ends the visit quietly.
	 */
	private void visitEntries(AbstractConsumer<K, V> consumer) throws BasicFileOperationDatabaseException {
		visiting++;
		try {
			data.visit(strategy, 0, consumer);
		} catch (AbortVisitException e) {
			// the visitor is done
		} catch (ClearDatabaseException e) {
			clearAll();
		} catch (SerializationDatabaseException e) {
			try {
				strategy.handleSerializationProblem(e);
			} catch (ClearDatabaseException ce) {
				clearAll();
			}
		} finally {
			visiting--;
		}
	}

	public synchronized Collection<V> values() throws DatabaseClosedDatabaseException, BasicFileOperationDatabaseException {
		final ArrayList<V> values = new ArrayList<V>();
		visit(new IVisitor<K, V>() {
			public void visit(K key, V value) {
				values.add(value);
			}
		});
		return values;
	}

	/**
	 * Whether any key has a complete value.
	 */
	public synchronized boolean hasEntries() throws DatabaseClosedDatabaseException, BasicFileOperationDatabaseException {
		checkOpen();
		final boolean[] found = new boolean[1];
		visitEntries(new AbstractConsumer<K, V>(hash, strategy, index, data) {
			@Override
			protected void visit(Entry entry) throws AbortVisitException {
				if (entry.isComplete()) {
					found[0] = true;
					throw new AbortVisitException();
				}
			}
		});
		return found[0];
	}

	public synchronized void clear() throws DatabaseClosedDatabaseException, BasicFileOperationDatabaseException {
		checkOpen();
		clearAll();
	}

	public synchronized Stats getStats() {
		return index.getStats();
	}

	/**
	 * The bytes taken by the data files.
	 */
	public synchronized long getSize() throws DatabaseClosedDatabaseException {
		checkOpen();
		return data.getSize();
	}

	/**
	 * The length of the key's value (also of a partial one), or -1 if the key has none.
	 */
	public synchronized int getValueLength(K key) throws DatabaseClosedDatabaseException, SerializationDatabaseException,
			BasicFileOperationDatabaseException {
		checkOpen();
		Entry entry = findEntry(keySerializer.toBytes(key));
		return entry == null ? -1 : entry.getValueLength();
	}

	/**
	 * Whether the key's value was stored without block checksums.
	 */
	public synchronized boolean hasLegacyValue(K key) throws DatabaseClosedDatabaseException, SerializationDatabaseException,
			BasicFileOperationDatabaseException {
		checkOpen();
		Entry entry = findEntry(keySerializer.toBytes(key));
		return entry != null && entry.getType() == 1;
	}

	/**
	 * length bytes of the key's value from offset, or null if the key has no complete value or the
	 * bytes are damaged.
	 */
	public synchronized byte[] getBytes(K key, int offset, int length) throws DatabaseClosedDatabaseException,
			SerializationDatabaseException, BasicFileOperationDatabaseException {
		checkOpen();
		Entry entry = findValueEntry(keySerializer.toBytes(key));
		if (entry == null) {
			return null;
		}
		if (offset < 0 || length < 0 || offset + length > entry.getValueLength()) {
			throw new BasicFileOperationDatabaseException(new IndexOutOfBoundsException("Range " + offset + "+" + length
					+ " outside value of length " + entry.getValueLength()));
		}
		try {
			return entry.get(offset, length);
		} catch (InvalidDataDatabaseException e) {
			return handleInvalidData(e);
		}
	}

	/**
	 * Starts a value of the given length for the key; it counts as absent until finishPartialPut.
	 */
	public synchronized void preparePartialPut(K key, int length) throws DatabaseClosedDatabaseException,
			SerializationDatabaseException, BasicFileOperationDatabaseException {
		checkOpen();
		byte[] k = keySerializer.toBytes(key);
		append(k, new AddEntryChecksum(k, length, prevPos(k)));
	}

	private AddEntryChecksum findPartial(byte[] k) throws BasicFileOperationDatabaseException, PartialPutException {
		Entry entry = findEntry(k);
		if (!(entry instanceof AddEntryChecksum) || entry.isComplete()) {
			throw new PartialPutException("No partial value for the key");
		}
		return (AddEntryChecksum) entry;
	}

	/**
	 * Writes length bytes of data from dataOffset into the partial value at valueOffset.
	 */
	public synchronized void partialPut(K key, int valueOffset, byte[] data, int dataOffset, int length)
			throws DatabaseClosedDatabaseException, SerializationDatabaseException, BasicFileOperationDatabaseException,
			PartialPutException, InvalidDataDatabaseException {
		checkOpen();
		AddEntryChecksum entry = findPartial(keySerializer.toBytes(key));
		if (valueOffset < 0 || length < 0 || valueOffset + length > entry.getValueLength()) {
			throw new PartialPutException("Range " + valueOffset + "+" + length + " outside value of length " + entry.getValueLength());
		}
		entry.update(valueOffset, data, dataOffset, length);
	}

	/**
	 * Marks the partial value complete; from then on it is the key's value.
	 */
	public synchronized void finishPartialPut(K key) throws DatabaseClosedDatabaseException, SerializationDatabaseException,
			BasicFileOperationDatabaseException, PartialPutException {
		checkOpen();
		AddEntryChecksum entry = findPartial(keySerializer.toBytes(key));
		entry.setComplete(true);
		entry.saveParameters();
	}

	/**
	 * Rewrites the current entries into new data files, leaving out replaced and removed ones.
	 */
	public synchronized void compact(IProgressMonitor monitor) throws DatabaseClosedDatabaseException,
			BasicFileOperationDatabaseException {
		checkOpen();
		if (visiting > 0) {
			throw new BasicFileOperationDatabaseException("Cannot compact during a visit", dir);
		}
		compactNow(monitor);
	}

	private void compactNow(final IProgressMonitor monitor) throws BasicFileOperationDatabaseException {
		final String tmpName = name + COMPACT_SUFFIX;
		final DataFiles target = new DataFiles(dir, tmpName, maxFileLength);
		target.destroy();
		new File(dir, tmpName + INDEX_SUFFIX).delete();
		final IIndex targetIndex = new PersistentIndex(dir, tmpName, 0, Math.max(INDEX_CAPACITY, index.getSize()));
		if (monitor != null) {
			monitor.addWork(index.getSize());
		}
		try {
			visitEntries(new AbstractConsumer<K, V>(hash, strategy, index, data) {
				@Override
				protected void visit(Entry entry) throws BasicFileOperationDatabaseException, ClearDatabaseException {
					byte[] v;
					try {
						v = entry.getValue();
					} catch (InvalidDataDatabaseException e) {
						strategy.handleInvalidData(e);
						return;
					}
					int h = hash.getHash(entry);
					long prev = targetIndex.getPosition(h);
					Entry copy = entry.getType() == 1 ? new AddEntry(entry.getKey(), v, prev)
							: new AddEntryChecksum(entry.getKey(), v, prev, entry.isComplete());
					try {
						targetIndex.put(h, target.put(copy));
					} catch (DataFileAbandonedException e) {
						throw new BasicFileOperationDatabaseException(e);
					}
					copy.doStats(targetIndex.getStats());
					if (monitor != null) {
						monitor.worked(1);
					}
				}
			});
			targetIndex.save(target.getEndPos(), true);
		} finally {
			target.close();
		}
		data.destroy();
		index.deleteFile();
		target.rename(name);
		targetIndex.rename(name);
		data = new DataFiles(dir, name, maxFileLength);
		index = new PersistentIndex(dir, name, data.getEndPos(), INDEX_CAPACITY);
		if (monitor != null) {
			monitor.done();
		}
	}

	public synchronized void setAutoCompact(boolean autoCompact) {
		this.autoCompact = autoCompact;
	}

	/**
	 * Saves the index, closes the files and releases the lock. Later calls are refused.
	 */
	public synchronized void closeDB() {
		if (closed) {
			return;
		}
		closed = true;
		try {
			index.save(data.getEndPos(), true);
		} catch (BasicFileOperationDatabaseException e) {
			// the next open indexes the entries again
			System.err.println("Could not save index of " + name + ": " + e.getMessage());
		}
		data.close();
		try {
			lock.release();
		} catch (BasicFileOperationDatabaseException e) {
			System.err.println("Could not release lock of " + name + ": " + e.getMessage());
		}
	}
}
