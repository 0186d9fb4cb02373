package app.storage;

import app.net.address.Address;

import com.lanladex.common.data.ContentKey;

/**
 * Callbacks for fragment requests and for replies to send offers.
 */
public interface FragmentSink
{

	/**
	 * Called to handle a request for a certain fragment
	 *
	 * @param key	Key of the fragment
	 */
	public void onDataRequest( ContentKey key );

	/**
	 * Called to handle a reply to a request to send a fragment
	 *
	 * @param key	Key of the fragment
	 * @param accepted	Whether the receiver accepted the fragment
	 * @param sender	Address of the replying peer
	 */
	public void onDataReply( ContentKey key, boolean accepted, Address sender );
}
