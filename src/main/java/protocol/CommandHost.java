package protocol;

import app.upload.KeyOffsetList;

import fragments.FragmentList;

/**
 * Receives the grant for a list request together with the fragments (QuotaFragmentMessage, 17,
 * hands them on as setQuotaFragment).
 */
public interface CommandHost extends handlers.QuotaFragmentHandler
{
	void onGranted(KeyOffsetList grant, FragmentList fragments);

	default void setQuotaFragment(KeyOffsetList grant, FragmentList fragments)
	{
		onGranted(grant, fragments);
	}
}
