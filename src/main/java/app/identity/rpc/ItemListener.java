/*
 * Reply callback for requestKeyedAction, receiving a root ElementKey and a CountryCode; it is also
 * an ErrorListener.
 */
package app.identity.rpc;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.CountryCode;

import client.ErrorListener;

public interface ItemListener extends ErrorListener {
	void onItem(ElementKey rootKey, CountryCode country);
}
