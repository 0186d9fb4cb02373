package solrira.exception;

/**
 * Thrown by a visitor to end the current visit; the database catches it and returns normally.
 */
public class AbortVisitException extends DatabaseException {
    private static final long serialVersionUID = 1L;

    public AbortVisitException() {
        super("Visit aborted");
    }

    public AbortVisitException(final String message) {
        super(message);
    }
}
