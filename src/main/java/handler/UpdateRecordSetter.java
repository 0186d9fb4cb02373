package handler;

import fragments.FragmentList;

/**
 * Builds the reply to a list update request (type 4).
 */
public interface UpdateRecordSetter {
	void setUpdateRecord(FragmentList record);
}
