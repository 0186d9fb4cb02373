package protocol;

import app.upload.KeyOffsetList;

import fragments.FragmentList;

/**
 * Receives the grant for a list request together with the fragments.
 */
public interface CommandHost
{
	void onGranted(KeyOffsetList grant, FragmentList fragments);
}
