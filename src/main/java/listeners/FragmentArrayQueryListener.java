package listeners;

import fragments.FragmentList;

/**
 * Receives the fragment list of a fragment holder reply (type 53).
 */
public interface FragmentArrayQueryListener {
	void onFragmentArrayQuery(FragmentList fragmentArray);
}
