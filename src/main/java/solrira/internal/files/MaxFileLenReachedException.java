package solrira.internal.files;

/**
 * Checked exception with no message or fields of its own.
 */
public class MaxFileLenReachedException extends Exception {

	private static final long serialVersionUID = 1L;

}
