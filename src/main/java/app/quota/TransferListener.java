/*
 * Callback that takes a source and target FragmentIndex, a byte count and element keys, along with
 * ErrorListener callbacks.
 */
package app.quota;

import app.fragments.FragmentIndex;
import com.lanladex.common.domain.ElementKey;
import client.ErrorListener;

public abstract interface TransferListener extends ErrorListener {

	public abstract void notifyTransfer(FragmentIndex from, FragmentIndex to,
			long bytes, ElementKey[] keys);
}
