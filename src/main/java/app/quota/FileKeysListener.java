/*
 * Callback for an array of element keys, which also takes ErrorListener callbacks.
 */
package app.quota;

import com.lanladex.common.domain.ElementKey;
import client.ErrorListener;

public abstract interface FileKeysListener extends ErrorListener {

	public abstract void notifyFileKeys(ElementKey[] keys);
}
