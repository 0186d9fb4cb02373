package solrira.exception;

/**
 * The base of every error that the database reports.
 */
public class DatabaseException extends Exception {
    private static final long serialVersionUID = 1L;

    public DatabaseException(final String message) {
        super(message);
    }

    public DatabaseException(final Throwable e) {
        super(e);
    }

    public DatabaseException(final String message, final Throwable e) {
        super(message, e);
    }
}
