package handlers;

import app.upload.KeyOffsetList;

/**
 * Builds the reply to a signed key list request (type 14).
 */
public interface SignedKeyListHandler {
	void setQuotaAdjustments(KeyOffsetList quotaAdjustments);
}
