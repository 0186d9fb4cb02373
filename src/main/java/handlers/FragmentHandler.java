package handlers;

import fragments.FragmentList;

/**
 * Receives the fragment list of a hash key reply (type 1).
 */
public interface FragmentHandler {
	void setFragment(FragmentList fragment);
}
