/*
 * Type 4 message carrying one optional hash key, partitioned by that key and written after the
 * base fields as a presence byte followed by the key. onBytes wraps received content in a
 * ByteArrayMessage that is held only in memory, since toBytes and the buffer constructor ignore
 * it.
 */
package messages4;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.domain.content.remote.contentserver.ChunkListener;

import java.nio.ByteBuffer;

public class HashKeyMessage2 extends BaseMessage implements ChunkListener {
    private HashKey hashKey;

    private ByteArrayMessage payload;

    public void onBytes(byte[] content) {
        payload = new ByteArrayMessage(content);
    }

    public HashKeyMessage2(HashKey key) {
        hashKey = key;
    }

    @Override
    public byte getType() {
        return 4;
    }

    @Override
    @SuppressWarnings("boxing")
    public PartitioningKey getPartitioningKey() {
        return new PartitioningKey(hashKey);
    }

    public HashKeyMessage2(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;

        // A 0 byte means no key was written; any other value makes the constructor read a key, and
        // toBytes writes 1 for that case.
        byte notNull0 = buffer.get();
        if (notNull0 == 0) {
            hashKey = null;
        } else {
            this.hashKey = HashKey.createFromData(buffer);
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;

        if (hashKey == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.hashKey.toBytes(buffer);
        }
    }

    @Override
    public String toString() {
        String retval = super.toString();

        retval += "\t\thashkey1: " + hashKey + '\n';

        return retval;
    }

}
