package app.element;

import gnu.trove.TLongByteHashMap;
import gnu.trove.TLongProcedure;
import listener.TimeListener;

/**
 * A trove procedure for filtering time-keys. Each key is removed from the
 * passed in map; keys that had no non-zero value there are forwarded to the listener.
 */
class FilteringKeyCollector implements TLongProcedure {

    final FavoriteCounter owner;
    private final TLongByteHashMap map;
    private final TimeListener target;

    FilteringKeyCollector(FavoriteCounter counter, TLongByteHashMap map, TimeListener listener) {
        this.owner = counter;
        this.map = map;
        this.target = listener;
    }

    public boolean execute(long time) {
        // remove returns the stored byte, or zero when the key is absent, so absent keys and keys
        // stored with zero both reach the listener.
        if (map.remove(time) == 0)
            target.onTime(time);
        return true;
    }
}
