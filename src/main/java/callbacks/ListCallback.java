package callbacks;

import client.ErrorListener;

/**
 * Answer to a fragment report sent to the list server.
 */
public interface ListCallback extends ErrorListener {

	/**
	 * @param success whether the list server took the reported fragments
	 */
	void onResult(boolean success);
}
