package handlers;

import app.upload.KeyOffsetList;
import fragments.FragmentList;

/**
 * Receives the quota adjustments and fragment list granted for a job (type 17).
 */
public interface QuotaFragmentHandler {
	void setQuotaFragment(KeyOffsetList quotaAdjustments, FragmentList fragment);
}
