/*
 * A fan-out node with exactly seven ItemArray children, written and read in one fixed order and
 * followed by a trailing length.
 */
package blocks;

import com.lanladex.common.publik.FanoutNode;

import java.nio.ByteBuffer;

public class FixedBlockSet extends FanoutNode {
    public FixedBlockSet(ItemArray[] level, long length) {
        super(level, length);
    }

    public void toBytes(ByteBuffer out) {
        // Assumes children holds at least seven entries, because fromBuffer reads back exactly
        // seven.
        for (int i = 0; i < 7; i++) {
            children[i].toBytes(out);
        }
        writeSize(out);
    }

    public static FixedBlockSet fromBuffer(ByteBuffer data) {
        ItemArray[] level = new ItemArray[7];
        for (int i = 0; i < 7; i++) {
            level[i] = ItemArray.fromBuffer(data);
        }
        // The trailing value is read as an 8-byte long after the seventh array.
        long length = data.getLong();
        return new FixedBlockSet(level, length);
    }

}
