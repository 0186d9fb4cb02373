package listeners;

import fragments.FragmentList;

/**
 * Receives the fragment list of a signed descriptor reply (type 3).
 */
public interface FragmentArrayPublishListener {
	void onFragmentArrayPublish(FragmentList fragmentArray);
}
