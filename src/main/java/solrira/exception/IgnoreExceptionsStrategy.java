package solrira.exception;

import solrira.internal.files.DataFileAbandonedException;

/**
 * Logs each problem and lets the database go on: a damaged entry ends the scan of its data file at
 * that position, damaged values and values that cannot be read are treated as absent, and a missing
 * data file is skipped. It never asks for the database to be cleared.
 */
public class IgnoreExceptionsStrategy implements IExceptionHandlingStrategy {

    public long handleInvalidEntry(long itemCount, long pos, InvalidDataDatabaseException e) throws ClearDatabaseException {
        log(e);
        // The valid data ends where the damaged entry starts.
        return pos;
    }

    public void handleInvalidData(InvalidDataDatabaseException e) throws ClearDatabaseException {
        log(e);
    }

    public void handleSerializationProblem(SerializationDatabaseException e) throws ClearDatabaseException {
        log(e);
    }

    public void handleMissingFile(DataFileAbandonedException e) throws ClearDatabaseException {
        log(e);
    }

    protected void log(DatabaseException e) {
        System.err.println("Database problem ignored: " + e);
    }
}
