package handlers;

import fragments.FragmentList;

/**
 * Builds the reply to a hash key request (type 0).
 */
public interface HashKeyHandler {
	void setFragment(FragmentList list);
}
