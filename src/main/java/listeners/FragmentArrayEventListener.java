package listeners;

import fragments.FragmentList;

/**
 * Receives the fragment list of a list update reply (type 5).
 */
public interface FragmentArrayEventListener {
	void onFragmentArrayEvent(FragmentList fragmentArray);
}
