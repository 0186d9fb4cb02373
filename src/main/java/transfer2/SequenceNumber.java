/*
 * Wraps a sequence number that is written as two bytes. Values above 0x8000 are reduced by 0x8000
 * and counted in a static overflow counter shared by all instances, so 0x8001 becomes 1 while
 * 0x8000 stays as it is. Equality uses only the number, so subclass instances with equal numbers
 * are equal.
 */
package transfer2;

import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class SequenceNumber {
    private static int MAX = 0x8000;
    private static int overflowCount = 0;
    private int number;

    public SequenceNumber() {
        number = 1;
    }

    protected SequenceNumber(int val) {
        if (val > MAX) {
            overflowCount++;
            number = val - MAX;
        } else {
            number = val;
        }
    }

    @Override
    public int hashCode() {
        return number;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof SequenceNumber) {
            return ((SequenceNumber) other).number == number;
        } else {
            return false;
        }
    }

    public int getNumber() {
        return number;
    }

    public SequenceNumber nextNumber() {
        // The next number goes through the folding constructor, so the number after 0x8000 is 1.
        return new BufferedSequenceNumber(number + 1);
    }

    public SequenceNumber nextAlternate() {
        return new PeerRef(number + 1);

    }

    public void toBytes(ByteBuffer out) {
        BufferCodec.putIntBytes(number, out, 2);
    }

    @Override
    public String toString() {
        return Integer.toString(number);
    }

    public int getOverflowCount() {
        return overflowCount;
    }
}
