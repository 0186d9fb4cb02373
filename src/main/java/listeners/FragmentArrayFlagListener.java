package listeners;

import fragments.FragmentList;

/**
 * Receives the fragment list and flag of a flagged fragment reply (type 33).
 */
public interface FragmentArrayFlagListener {
	void onFragmentArrayFlag(FragmentList fragmentArray, boolean flag);
}
