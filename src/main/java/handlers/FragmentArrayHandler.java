package handlers;

import fragments.FragmentList;

/**
 * Receives the fragment list of a file owner reply (type 11).
 */
public interface FragmentArrayHandler {
	void onFragmentArray(FragmentList fragmentArray);
}
