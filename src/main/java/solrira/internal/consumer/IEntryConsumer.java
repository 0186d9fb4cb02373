package solrira.internal.consumer;

import solrira.exception.AbortVisitException;
import solrira.exception.BasicFileOperationDatabaseException;
import solrira.exception.ClearDatabaseException;
import solrira.exception.SerializationDatabaseException;
import solrira.internal.entries.Entry;

/**
 * Receives each entry with its position in the data file. That position is the same value the
 * index stores.
 */
public interface IEntryConsumer {
    /**
     * @return true if all entries should be visited, false if it should stop sending entries.
     */
    boolean consume(Entry entry, long pos) throws BasicFileOperationDatabaseException, ClearDatabaseException, SerializationDatabaseException, AbortVisitException;
    
    void flush() throws BasicFileOperationDatabaseException, ClearDatabaseException;
}
