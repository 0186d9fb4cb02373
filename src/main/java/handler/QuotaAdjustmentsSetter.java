package handler;

import app.upload.KeyOffsetList;

/**
 * Receives the quota adjustments of a signed key list reply (type 15).
 */
public interface QuotaAdjustmentsSetter {
	void setQuotaAdjustments(KeyOffsetList quotaAdjustments);
}
