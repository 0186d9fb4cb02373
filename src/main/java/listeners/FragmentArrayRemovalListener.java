package listeners;

import fragments.FragmentList;

/**
 * Receives the fragment list left after a removal (type 51).
 */
public interface FragmentArrayRemovalListener {
	void onFragmentArrayRemoved(FragmentList fragmentArray);
}
