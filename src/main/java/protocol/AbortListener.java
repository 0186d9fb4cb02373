package protocol;

/**
 * Told when a list request was aborted.
 */
public interface AbortListener
{
	void onAborted();
}
