/*
 * Trove long procedure that writes each value as eight bytes into the given buffer and returns
 * true so the iteration visits every value.
 */
package app.element;

import gnu.trove.TLongProcedure;

import java.nio.ByteBuffer;

class LongBufferWriter implements TLongProcedure {
    final FavoriteCounter owner;
    private final ByteBuffer buffer;

    LongBufferWriter(FavoriteCounter owner, ByteBuffer buffer) {
        this.owner = owner;
        this.buffer = buffer;
    }

    public boolean execute(long value) {
        this.buffer.putLong(value);
        return true;
    }
}
