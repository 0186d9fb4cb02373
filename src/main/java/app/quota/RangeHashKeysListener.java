/*
 * Callback taken by QuotaSender.sendRangeKeys that receives hash keys, a start offset and element
 * keys.
 */
package app.quota;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.domain.ElementKey;
import client.ErrorListener;

public abstract interface RangeHashKeysListener extends ErrorListener {
	
	public abstract void notifyHashRange(HashKey[] keys, long startOffset, ElementKey[] files);
}
