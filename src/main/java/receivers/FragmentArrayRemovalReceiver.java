package receivers;

import fragments.FragmentList;

/**
 * Builds the reply to a removal request (type 50).
 */
public interface FragmentArrayRemovalReceiver {
	void initHandler(FragmentList list);
}
