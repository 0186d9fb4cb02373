package handler;

import app.upload.KeyOffsetList;
import fragments.FragmentList;

/**
 * Receives the quota adjustments and fragment list registered for a job (type 21).
 */
public interface HandlerInitializer {
	void initHandler(KeyOffsetList quotaAdjustments, FragmentList fragmentArray);
}
