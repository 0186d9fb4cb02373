package protocol;

import fragments.FragmentList;

/**
 * Receives the fragment list a list request answered with (FragmentQueryMessage, 57, hands it on
 * as a query).
 */
public interface HandlerState extends handlers.FragmentQueryHandler
{
	void onList(FragmentList fragments);

	default void query(FragmentList fragments)
	{
		onList(fragments);
	}
}
