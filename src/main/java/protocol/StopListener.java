package protocol;

/**
 * Told when a list request was stopped.
 */
public interface StopListener
{
	void onStopped();
}
