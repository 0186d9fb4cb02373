package receivers;

import fragments.FragmentList;

/**
 * Builds the reply to a signed descriptor request (type 2).
 */
public interface FragmentArrayPublishReceiver {
	void initHandler(FragmentList list);
}
