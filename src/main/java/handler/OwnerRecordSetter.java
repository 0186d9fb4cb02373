package handler;

import app.upload.KeyOffsetList;
import fragments.FragmentList;

/**
 * Builds the reply to a job owner request (type 16).
 */
public interface OwnerRecordSetter {
	void setOwnerRecord(KeyOffsetList quotaAdjustments, FragmentList fragmentArray);
}
