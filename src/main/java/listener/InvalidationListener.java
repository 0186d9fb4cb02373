package listener;

/**
 * Told when cached content has to be checked again.
 */
public interface InvalidationListener
{
	void invalidate(boolean invalidate);
}
