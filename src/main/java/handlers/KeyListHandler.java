package handlers;

import fragments.FragmentList;

/**
 * Builds the reply to a key list request (type 56).
 */
public interface KeyListHandler {
	void setKeyList(FragmentList fragment);
}
