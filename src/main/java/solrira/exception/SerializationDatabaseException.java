package solrira.exception;

/**
 * A key or value could not be turned into bytes or read back from them.
 */
public class SerializationDatabaseException extends DatabaseException {
    private static final long serialVersionUID = 1L;

    public SerializationDatabaseException(final String message) {
        super(message);
    }

    public SerializationDatabaseException(final Throwable e) {
        super(e);
    }

    public SerializationDatabaseException(final String message, final Throwable e) {
        super(message, e);
    }
}
