/*
 * Trove long procedure that passes each value to a TimeListener's onTime and returns true so the
 * iteration visits every value.
 */
package app.element;

import gnu.trove.TLongProcedure;

import listener.TimeListener;

class LongForwarder implements TLongProcedure {
    final FavoriteCounter owner;
    private final TimeListener visitor;

    LongForwarder(FavoriteCounter owner, TimeListener visitor) {
        this.owner = owner;
        this.visitor = visitor;
    }

    public boolean execute(long value) {
        this.visitor.onTime(value);
        return true;
    }
}
