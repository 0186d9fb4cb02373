package handlers;

import fragments.FragmentList;

/**
 * Builds the reply to a flagged fragment request (type 32).
 */
public interface HashKeyFragmentFlagHandler {
	void setFragment(FragmentList fragment, boolean flag);
}
