package solrira.exception;

/**
 * The database had to clear for some reason, such as corrupted data.
 */
public class ClearDatabaseException extends DatabaseException {
    private static final long serialVersionUID = 1L;
    
    /**
     * Keeps the database exception that forced the clear as its cause.
     */
    public ClearDatabaseException(final DatabaseException e) {
        super(e);
    }
}
