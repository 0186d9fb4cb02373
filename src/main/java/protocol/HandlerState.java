package protocol;

import fragments.FragmentList;

/**
 * Receives the fragment list a list request answered with.
 */
public interface HandlerState
{
	void onList(FragmentList fragments);
}
