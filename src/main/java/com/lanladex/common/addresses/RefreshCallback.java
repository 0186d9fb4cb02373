/*
 * Callback run by ServerInfoManager once new server infos are stored.
 */
package com.lanladex.common.addresses;

public interface RefreshCallback
{
	void onRefreshed ();
}
