package solrira.exception;

/**
 * Thrown by every data operation of a database that was closed.
 */
public class DatabaseClosedDatabaseException extends DatabaseException {
    private static final long serialVersionUID = 1L;

    public DatabaseClosedDatabaseException(final String message) {
        super(message);
    }
}
