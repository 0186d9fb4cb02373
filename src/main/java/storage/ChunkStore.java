package storage;

import chunks.BlockPacketCounter;
import chunks.PacketChunk;
import chunks.PacketGroup;
import database.support.LogExceptionsStrategy;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import solrira.SingleMapDatabase;
import solrira.exception.BasicFileOperationDatabaseException;
import solrira.exception.DatabaseClosedDatabaseException;
import solrira.exception.DatabaseException;
import solrira.exception.SerializationDatabaseException;
import solrira.serializer.ByteArraySerializer;
import solrira.service.IVisitor;

/**
 * The packets received for one download, kept as chunks of 16 lines per group (PacketChunk) in a
 * database named after the content in the cache directory. Chunks being filled stay in memory;
 * once complete they are written to the database. A chunk index whose lines are all assembled is
 * dropped. A finished download deletes the database; a cancelled one keeps its complete chunks, and
 * initialize hands them to the groups and the counter when the download starts again.
 */
public class ChunkStore {
	private final File dir;
	private final String name;
	private final int lines;
	private final int chunkCount;
	private SingleMapDatabase<byte[], byte[]> database;
	private final Map<Integer, PacketChunk> open = new HashMap<Integer, PacketChunk>();
	private final BitSet assembled;
	private int groupCount;

	public ChunkStore(File dir, String name, long totalSize, int lines, int chunkCount) throws InterruptedException,
			BasicFileOperationDatabaseException {
		this.dir = dir;
		this.name = name;
		this.lines = lines;
		this.chunkCount = chunkCount;
		this.assembled = new BitSet(lines);
		this.database = new SingleMapDatabase<byte[], byte[]>(new LogExceptionsStrategy(), dir, name, new ByteArraySerializer(),
				new ByteArraySerializer(), Math.max(totalSize * 2, 1L << 20), true);
	}

	private static byte[] key(int id) {
		return ByteBuffer.allocate(4).putInt(id).array();
	}

	/**
	 * Tells the groups and the counter about the chunks kept from an earlier run.
	 */
	public synchronized void initialize(final BlockPacketCounter counter, final PacketGroup[] groups) {
		this.groupCount = groups.length;
		try {
			database.visit(new IVisitor<byte[], byte[]>() {
				public void visit(byte[] key, byte[] value) {
					int id = ByteBuffer.wrap(key).getInt();
					int group = PacketChunk.getOffset(id);
					int chunk = PacketChunk.getBlockOf(id);
					if (group < groups.length && chunk < chunkCount) {
						// marks all lines of the chunk as received by the group
						groups[group].forgetPacket(chunk);
						counter.countBlock(chunk);
					}
				}
			});
		} catch (DatabaseException e) {
			// the download starts without the kept chunks
			System.err.println("Could not read kept chunks of " + name + ": " + e);
		}
	}

	/**
	 * The bytes the stored chunks take.
	 */
	public synchronized long getSize() throws DatabaseClosedDatabaseException {
		return database.getSize();
	}

	public synchronized boolean isLineAssembled(int line) {
		return assembled.get(line);
	}

	/**
	 * Once every line of a chunk index is assembled its chunks are no longer needed.
	 */
	public synchronized void markLineAssembled(int line) throws DatabaseClosedDatabaseException {
		assembled.set(line);
		int chunk = line / PacketChunk.DEFAULT_SIZE;
		int from = chunk * PacketChunk.DEFAULT_SIZE;
		int to = Math.min(from + PacketChunk.DEFAULT_SIZE, lines);
		if (assembled.nextClearBit(from) >= to) {
			for (int group = 0; group < groupCount; group++) {
				int id = PacketChunk.makeId(group, chunk);
				PacketChunk c = open.remove(id);
				if (c != null) {
					c.status = PacketChunk.STATUS_DELETED;
				}
				try {
					database.remove(key(id));
				} catch (SerializationDatabaseException e) {
					throw new IllegalStateException(e);
				} catch (BasicFileOperationDatabaseException e) {
					System.err.println("Could not drop chunk " + id + " of " + name + ": " + e);
				}
			}
		}
	}

	public synchronized PacketChunk loadChunk(int group, int chunk) throws DatabaseClosedDatabaseException {
		int id = PacketChunk.makeId(group, chunk);
		PacketChunk c = open.get(id);
		if (c != null) {
			return c;
		}
		try {
			byte[] data = database.get(key(id));
			if (data == null) {
				throw new IllegalStateException("Chunk " + chunk + " of group " + group + " missing in " + name);
			}
			c = new PacketChunk(data, 0);
			c.setId(id);
			return c;
		} catch (SerializationDatabaseException e) {
			throw new IllegalStateException(e);
		} catch (BasicFileOperationDatabaseException e) {
			throw new IllegalStateException("Could not read chunk " + chunk + " of group " + group, e);
		}
	}

	/**
	 * Takes a new chunk that is being filled; complete chunks held so far are written first.
	 */
	public synchronized void addChunk(PacketChunk chunk) throws DatabaseClosedDatabaseException {
		writeComplete();
		open.put(chunk.getId(), chunk);
	}

	private void writeComplete() throws DatabaseClosedDatabaseException {
		List<Integer> written = new ArrayList<Integer>();
		for (Iterator<Map.Entry<Integer, PacketChunk>> it = open.entrySet().iterator(); it.hasNext();) {
			Map.Entry<Integer, PacketChunk> e = it.next();
			if (e.getValue().isComplete()) {
				try {
					database.put(key(e.getKey()), e.getValue().toBytes());
				} catch (SerializationDatabaseException ex) {
					throw new IllegalStateException(ex);
				} catch (BasicFileOperationDatabaseException ex) {
					throw new IllegalStateException("Could not store chunk of " + name, ex);
				}
				written.add(e.getKey());
			}
		}
		for (Integer id : written) {
			open.remove(id);
		}
	}

	/**
	 * Ends the use of the store. A cancelled download keeps its complete chunks for the next start;
	 * otherwise the store is deleted.
	 */
	public synchronized void flush(boolean cancelled) {
		try {
			if (cancelled) {
				writeComplete();
			} else {
				database.clear();
			}
		} catch (DatabaseClosedDatabaseException e) {
			// already closed
		} catch (DatabaseException e) {
			System.err.println("Could not clear chunks of " + name + ": " + e);
		} catch (IllegalStateException e) {
			System.err.println("Could not store chunks of " + name + ": " + e);
		}
		open.clear();
		database.closeDB();
		if (!cancelled) {
			new File(dir, name + ".pindex").delete();
		}
	}
}
