/*
 * Callback interface whose onStamps receives an element key, an int limit and an array of stamp
 * tuples, alongside ErrorListener's methods.
 */
package app.rpc.command;

import com.lanladex.common.domain.ElementKey;
import client.ErrorListener;
import com.lanladex.domain.meta.storage.database.stamp.ElementStampTupel;

public interface StampListCallback extends ErrorListener {
	
	public void onStamps(ElementKey key, int limit, ElementStampTupel[] tupels);
}
