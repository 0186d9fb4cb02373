/*
 * An index entry that also carries a long offset. toBytes appends the offset after the base
 * fields, and fromBuffer reads a link, counters, two ints and the offset, in that order.
 */
package blocks;

import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.publik.IndexEntry;
import com.lanladex.common.publik.ItemCounters;

import java.nio.ByteBuffer;
import java.util.Comparator;

public class OffsetItem extends IndexEntry {
    /**
     * Package-private so that OffsetComparator can read it directly.
     */
    long offset;
    
    /**
     * Shared comparator that sorts items by descending offset.
     */
    private static final Comparator offsetOrder = new OffsetComparator();

    public OffsetItem(ElementLink elem, ItemCounters counters, int index, int hsize, long offset) {
        super(elem, counters, index, hsize);
        this.offset = offset;
    }

    @Override
    public void toBytes(ByteBuffer out) {
        writeTo(out);
        // The offset must be the last eight bytes, so that fromBuffer, which reads it last, stays
        // in step.
        out.putLong(offset);
    }

    public static OffsetItem fromBuffer(ByteBuffer buffer) {
        ElementLink el = ElementLink.read(buffer);
        ItemCounters ic = ItemCounters.read(buffer);
        int size = buffer.getInt();
        int number = buffer.getInt();
        long offset = buffer.getLong();
        return new OffsetItem(el, ic, size, number, offset);
    }

}
