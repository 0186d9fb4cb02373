/*
 * Keeps a count per key in a long-to-byte map, keyed by each ElementKey's long form; updateCounts
 * raises counts and reports whether any of them rose above the threshold.
 */
package app.element3;

import com.lanladex.common.domain.ElementKey;

import gnu.trove.TLongByteHashMap;

import java.util.Collection;

public class KeyRefCounter {

    private TLongByteHashMap counts;

    private ElementKey[] cachedKeys;
    private int threshold;

    public KeyRefCounter() {
        clear();
    }

    public synchronized void clear() {
        counts = new TLongByteHashMap();
        cachedKeys = null;
        threshold = 0;
    }

    /** Returns true if the counts were updated and some keys now have
     * high enough counts.
     */
    public synchronized boolean updateCounts(ElementKey[] keys, ElementKey elementKey, Collection targetKeys) {
        int maxCount = 0;
        for (ElementKey key : keys) {
            // The element's own key, and keys already in targetKeys, are not counted.
            if (!key.equals(elementKey) && !targetKeys.contains(key))
                maxCount = Math.max(counts.adjustOrPutValue(key.toLong(), (byte)1, (byte)1), maxCount);
        }
        if (maxCount > threshold) {
            cachedKeys = null;
            return true;
        }
        return false;
    }

}
