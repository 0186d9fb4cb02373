package solrira;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import solrira.exception.AbortVisitException;
import solrira.exception.BasicFileOperationDatabaseException;
import solrira.exception.DatabaseClosedDatabaseException;
import solrira.exception.IExceptionHandlingStrategy;
import solrira.exception.SerializationDatabaseException;
import solrira.internal.index.Stats;
import solrira.serializer.ByteArraySerializer;
import solrira.serializer.ISerializer;
import solrira.service.IPersistedMap;
import solrira.service.IVisitor;

/**
 * Several maps in one database. Each map has an id byte that is put in front of its serialized
 * keys; the maps share the files, the lock and the stats.
 */
public class MultiMapDatabase {
	private final SingleMapDatabase<byte[], byte[]> database;

	public MultiMapDatabase(IExceptionHandlingStrategy strategy, File dir, String name) throws BasicFileOperationDatabaseException,
			InterruptedException {
		database = new SingleMapDatabase<byte[], byte[]>(strategy, dir, name, new ByteArraySerializer(), new ByteArraySerializer());
	}

	/**
	 * The map with the given id. Maps made with the same id see the same entries.
	 */
	public <K, V> IPersistedMap<K, V> createMap(byte mapId, ISerializer<K> keySerializer, ISerializer<V> valueSerializer) {
		return new SubMap<K, V>(mapId, keySerializer, valueSerializer);
	}

	/**
	 * Removes the entries of every map.
	 */
	public void clear() throws DatabaseClosedDatabaseException, BasicFileOperationDatabaseException {
		database.clear();
	}

	public void close() {
		database.closeDB();
	}

	private class SubMap<K, V> implements IPersistedMap<K, V> {
		private final byte mapId;
		private final ISerializer<K> keySerializer;
		private final ISerializer<V> valueSerializer;

		SubMap(byte mapId, ISerializer<K> keySerializer, ISerializer<V> valueSerializer) {
			this.mapId = mapId;
			this.keySerializer = keySerializer;
			this.valueSerializer = valueSerializer;
		}

		private byte[] key(K key) throws SerializationDatabaseException {
			byte[] k = keySerializer.toBytes(key);
			byte[] result = new byte[k.length + 1];
			result[0] = mapId;
			System.arraycopy(k, 0, result, 1, k.length);
			return result;
		}

		public void put(K key, V value) throws DatabaseClosedDatabaseException, SerializationDatabaseException,
				BasicFileOperationDatabaseException {
			database.put(key(key), valueSerializer.toBytes(value));
		}

		public boolean contains(K key) throws DatabaseClosedDatabaseException, SerializationDatabaseException,
				BasicFileOperationDatabaseException {
			return database.contains(key(key));
		}

		public V get(K key) throws SerializationDatabaseException, DatabaseClosedDatabaseException,
				BasicFileOperationDatabaseException {
			byte[] v = database.get(key(key));
			return v == null ? null : valueSerializer.fromBytes(v, 0);
		}

		public void remove(K key) throws DatabaseClosedDatabaseException, SerializationDatabaseException,
				BasicFileOperationDatabaseException {
			database.remove(key(key));
		}

		public void visit(final IVisitor<K, V> visitor) throws BasicFileOperationDatabaseException, DatabaseClosedDatabaseException {
			database.visit(new IVisitor<byte[], byte[]>() {
				public void visit(byte[] key, byte[] value) throws AbortVisitException, SerializationDatabaseException {
					if (key.length > 0 && key[0] == mapId) {
						visitor.visit(keySerializer.fromBytes(key, 1), valueSerializer.fromBytes(value, 0));
					}
				}
			});
		}

		public Collection<V> values() throws DatabaseClosedDatabaseException, BasicFileOperationDatabaseException {
			final ArrayList<V> values = new ArrayList<V>();
			visit(new IVisitor<K, V>() {
				public void visit(K key, V value) {
					values.add(value);
				}
			});
			return values;
		}

		/**
		 * Removes this map's entries only.
		 */
		public void clear() throws DatabaseClosedDatabaseException, BasicFileOperationDatabaseException {
			final List<byte[]> keys = new ArrayList<byte[]>();
			database.visit(new IVisitor<byte[], byte[]>() {
				public void visit(byte[] key, byte[] value) {
					if (key.length > 0 && key[0] == mapId) {
						keys.add(key);
					}
				}
			});
			try {
				for (byte[] key : keys) {
					database.remove(key);
				}
			} catch (SerializationDatabaseException e) {
				throw new BasicFileOperationDatabaseException(e);
			}
		}

		public Stats getStats() {
			return database.getStats();
		}

		/**
		 * Closes the database of all maps.
		 */
		public void closeDB() {
			database.closeDB();
		}

		public void setAutoCompact(boolean autoCompact) {
			database.setAutoCompact(autoCompact);
		}
	}
}
