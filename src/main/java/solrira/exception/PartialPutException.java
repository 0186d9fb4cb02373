/*
 * Database exception carrying either a message or a wrapped cause, with no state of its own.
 */
package solrira.exception;

public class PartialPutException extends DatabaseException {
    private static final long serialVersionUID = 1L;
    
    public PartialPutException(final String message) {
        super(message);
    }
    
    public PartialPutException(final Throwable e) {
        super(e);
    }
}
