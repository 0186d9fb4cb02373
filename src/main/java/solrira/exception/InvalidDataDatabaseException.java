package solrira.exception;

/**
 * Data read from a file is damaged: a bad length, an unknown entry type or a failed checksum.
 */
public class InvalidDataDatabaseException extends DatabaseException {
    private static final long serialVersionUID = 1L;

    public InvalidDataDatabaseException(final String message) {
        super(message);
    }

    public InvalidDataDatabaseException(final String message, final Throwable e) {
        super(message, e);
    }
}
