package handlers;

import fragments.FragmentList;

/**
 * Receives the fragment list that a key list request (type 56) asked for (type 57).
 */
public interface FragmentQueryHandler {
	void query(FragmentList fragmentArray);
}
