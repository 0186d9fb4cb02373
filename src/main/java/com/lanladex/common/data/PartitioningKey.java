/*
 * Carries the two-byte mini key that picks a partition. It can be taken from a hash key, a user or
 * group element key, any MiniKeyed, or an element link's primary key, and toBytes writes it as one
 * short.
 */
package com.lanladex.common.data;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementLink;

import java.nio.ByteBuffer;

public class PartitioningKey {

    public static final PartitioningKey ZERO = new PartitioningKey((short) 0);
    private short miniKey;

    public PartitioningKey(HashKey key) {
        miniKey = key.getMiniKey();
    }

    public PartitioningKey(ElementKey key) {
        assert key.isGroupType() || key.isUserType();
        miniKey = key.getMiniKey();
    }

    public PartitioningKey(short minikey) {
        miniKey = minikey;
    }

    public PartitioningKey(MiniKeyed keyed) {
        this(keyed.getMiniKey());
    }

    public void toBytes(ByteBuffer buf) {
        buf.putShort(miniKey);
    }

    public PartitioningKey(ElementLink link) {
        this(link.getPrimaryKey());
    }

    @Override
    public String toString() {
        return "partitioningkey: " + miniKey;
    }
}
