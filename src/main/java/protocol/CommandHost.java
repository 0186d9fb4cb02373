package protocol;

import app.upload.KeyOffsetList;

import storage.FragmentList;

/**
 * Receives the grant for a list request together with the fragments.
 */
public interface CommandHost
{
	void onGranted(KeyOffsetList grant, FragmentList fragments);
}
