package fragments;

/**
 * Receives the fragments reported for a file; passed along with a fragment list request.
 */
public interface FragmentListener {
}
