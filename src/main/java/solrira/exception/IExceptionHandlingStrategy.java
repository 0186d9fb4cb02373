/*
 * Callbacks that decide what happens after invalid entries, invalid data, serialization failures
 * or missing data files; each may escalate by throwing ClearDatabaseException.
 */
package solrira.exception;

import solrira.internal.files.DataFileAbandonedException;

public interface IExceptionHandlingStrategy {
    long handleInvalidEntry(long itemCount, long pos, InvalidDataDatabaseException e) throws ClearDatabaseException;
    
    void handleInvalidData(InvalidDataDatabaseException e) throws ClearDatabaseException;

    void handleSerializationProblem(SerializationDatabaseException e) throws ClearDatabaseException;

    void handleMissingFile(DataFileAbandonedException e) throws ClearDatabaseException;
}
