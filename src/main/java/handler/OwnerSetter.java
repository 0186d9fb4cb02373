package handler;

import fragments.FragmentList;

/**
 * Builds the reply to a file owner request (type 10).
 */
public interface OwnerSetter {
	void setOwner(FragmentList record);
}
