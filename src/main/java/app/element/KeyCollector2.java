package app.element;

import gnu.trove.TLongProcedure;
import listener.TimeListener;

/**
 * A trove procedure that forwards every key to the listener.
 */
class KeyCollector2 implements TLongProcedure {

    final FavoriteCounter owner;
    private final TimeListener target;

    KeyCollector2(FavoriteCounter counter, TimeListener listener) {
        this.owner = counter;
        this.target = listener;
    }

    /**
     * Returning true keeps the trove iteration going over every key; returning false would stop it
     * at this key.
     */
    public boolean execute(long time) {
        target.onTime(time);
        return true;
    }
}
