/*
 * Contract for a persistent key-to-value map: per-key put, contains, get and remove, a full visit,
 * the value collection, clearing, statistics, closing and an auto-compact switch. Data operations
 * declare DatabaseClosedDatabaseException along with file failures, and the per-key ones also
 * declare serialization failures.
 */
package solrira.service;

import java.util.Collection;

import solrira.exception.BasicFileOperationDatabaseException;
import solrira.exception.DatabaseClosedDatabaseException;
import solrira.exception.SerializationDatabaseException;
import solrira.internal.index.Stats;

public interface IPersistedMap<K, V> {
    void put(K key, V value) throws DatabaseClosedDatabaseException, SerializationDatabaseException, BasicFileOperationDatabaseException;

    boolean contains(K key) throws DatabaseClosedDatabaseException, SerializationDatabaseException, BasicFileOperationDatabaseException;

    V get(K key) throws SerializationDatabaseException, DatabaseClosedDatabaseException, BasicFileOperationDatabaseException;

    void remove(K key) throws DatabaseClosedDatabaseException, SerializationDatabaseException, BasicFileOperationDatabaseException;

    void visit(IVisitor<K, V> visitor) throws BasicFileOperationDatabaseException, DatabaseClosedDatabaseException;

    Collection<V> values() throws DatabaseClosedDatabaseException, BasicFileOperationDatabaseException;

    void clear() throws DatabaseClosedDatabaseException, BasicFileOperationDatabaseException;

    Stats getStats();

    void closeDB();

    void setAutoCompact(boolean autoCompact);
}
