/*
 * Holds a millisecond value; a locally created stamp reads 0 until it is first written.
 */
package net.stream.message;

import com.lanladex.common.tools.MonotonicClock;

import java.nio.ByteBuffer;

/**
 * Used to mark message sending and arriving time.
 */
public class Stamp {

    private int value;

    public void toBytes(ByteBuffer buffer) {
        // Each write overwrites value with the current monotonic time truncated to int, so
        // getValue reports the last send time.
        value = (int) MonotonicClock.elapsedMillis();
        buffer.putInt(value);
    }

    public int getValue() {
        return value;
    }

    public static Stamp read(ByteBuffer buffer) {
        Stamp stamp;
        stamp = new Stamp();
        // Reading keeps the sender's value and does not consult the clock.
        stamp.value = buffer.getInt();
        return stamp;
    }
}
