/*
 * A Container whose entries are OffsetItem values; readEntries reads count items one after another
 * from the buffer.
 */
package blocks;

import com.lanladex.common.publik.Container;

import java.nio.ByteBuffer;

public class ItemArray extends Container {
    public ItemArray(ByteBuffer buf) {
        super(buf);
    }

    public static ItemArray fromBuffer(ByteBuffer buffer) {
        return new ItemArray(buffer);
    }

    @Override
    public OffsetItem[] readEntries(int count, ByteBuffer buffer) {
        // A count of zero returns an empty array, while a negative count makes the array creation
        // throw.
        final OffsetItem[] ret = new OffsetItem[count];
        for (int i = 0; i < count; i++) {
            ret[i] = OffsetItem.fromBuffer(buffer);
        }
        return ret;
    }
}
