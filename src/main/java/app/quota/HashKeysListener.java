/*
 * Callback that receives hash keys, a size and element keys together, along with ErrorListener
 * callbacks.
 */
package app.quota;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.domain.ElementKey;
import client.ErrorListener;

public abstract interface HashKeysListener extends ErrorListener {

	public abstract void notifyHashKeys(HashKey[] keys, long size,
			ElementKey[] files);
}
