package listeners;

import app.upload.KeyOffsetList;

/**
 * Builds the reply to a signed keys request (type 46).
 */
public interface SignedKeysListener {
	void onFileRemoved(KeyOffsetList context);
}
