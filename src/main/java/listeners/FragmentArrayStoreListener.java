package listeners;

import fragments.FragmentList;

/**
 * Receives the fragment list of a fragment store reply (type 25).
 */
public interface FragmentArrayStoreListener {
	void onFragmentArrayStore(FragmentList fragmentArray);
}
