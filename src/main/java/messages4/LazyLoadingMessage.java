/*
 * Type 24 message pairing an optional hash key with optional lazily loaded bytes, partitioned by
 * the hash key. After the base fields, each value is written as a presence byte followed by its
 * data, hash key first, and the buffer constructor reads them back in that order. onSinkReady
 * creates lazyState, which stays in memory only and is never written.
 */
package messages4;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.persistence.serialization.LazyBytes;
import com.lanladex.domain.content.remote.contentserver.DataSinkListener;

import java.nio.ByteBuffer;

public class LazyLoadingMessage extends BaseMessage implements DataSinkListener {
    private HashKey hashKey;
    private LazyBytes lazyData;
    private PlainMessageB lazyState;

    public void onSinkReady() {
        lazyState = new PlainMessageB();
    }

    public LazyLoadingMessage(HashKey hashkey0, LazyBytes lazyloadingdata1) {
        hashKey = hashkey0;
        lazyData = lazyloadingdata1;
    }

    @Override
    public byte getType() {
        return 24;
    }

    @Override
    @SuppressWarnings("boxing")
    public PartitioningKey getPartitioningKey() {
        return new PartitioningKey(hashKey);
    }

    public LazyLoadingMessage(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;

        // A 0 presence byte leaves the field null; any nonzero value reads the hash key.
        byte notNull0 = buffer.get();
        if (notNull0 == 0) {
            hashKey = null;
        } else {
            this.hashKey = HashKey.createFromData(buffer);
        }

        byte notNull1 = buffer.get();
        if (notNull1 == 0) {
            lazyData = null;
        } else {
            this.lazyData = LazyBytes.fromBuffer(buffer);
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

        // The lazy data writes itself with LazyBytes.toBytes and is read back by
        // LazyBytes.fromBuffer, so those two must agree on their own layout.
        if (lazyData == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.lazyData.toBytes(buffer);
        }
    }

    @Override
    public String toString() {
        String retval = super.toString();

        retval += "\t\thashkey1: " + hashKey + '\n';
        retval += "\t\tlazyloadingdata2: " + lazyData + '\n';

        return retval;
    }

}
