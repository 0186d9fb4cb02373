/*
 * Receives an element key array through deliverKeys, along with ErrorListener callbacks.
 */
package app.quota;

import com.lanladex.common.domain.ElementKey;
import client.ErrorListener;

public abstract interface KeysReceiver extends ErrorListener {

	public abstract void deliverKeys(ElementKey[] fileKeys);
}
