/*
 * Key callback taken by QuotaSender.sendFileKeys, extending ErrorListener.
 */
package app.quota;

import com.lanladex.common.domain.ElementKey;
import client.ErrorListener;

public abstract interface KeysListener extends ErrorListener {

	public abstract void notifyKeys(ElementKey[] fileKeys);
}
