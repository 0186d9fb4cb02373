package handlers;

import app.upload.KeyOffsetList;

/**
 * Receives the quota adjustments of a list server reply (type 47).
 */
public interface QuotaAdjustmentsHandler {
	void setQuotaAdjustments(KeyOffsetList quotaAdjustments);
}
