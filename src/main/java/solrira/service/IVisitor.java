package solrira.service;

import solrira.exception.AbortVisitException;
import solrira.exception.SerializationDatabaseException;

/**
 * A visitor that visits key/value pairs.
 */
public interface IVisitor<K, V> {
    /**
     * Called by the database for each key/value pair in the database.
     *
     * @param key   the key
     * @param value the value
     * @throws AbortVisitException          if you don't want to continue visiting, this will stop the current visit call
     * @throws SerializationDatabaseException
     *                     if a serialization/deserialization error occurred
     */
    void visit(K key, V value) throws AbortVisitException, SerializationDatabaseException;
}
