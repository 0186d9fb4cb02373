package handlers;

import fragments.FragmentList;

/**
 * Builds the reply to a fragment holder request (type 52).
 */
public interface HashKeyFragmentHolderHandler {
	void setFragment(FragmentList fragment);
}
