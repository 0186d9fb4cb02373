/*
 * Type 22 message carrying an optional byte payload and an optional hash key, partitioned by the
 * hash key. After the base fields, each value is written as a presence byte (0 absent, 1 present)
 * followed by its data, payload first and hash key second, and the buffer constructor reads them
 * in the same order. onContentReady only sets the upload state, which stays in memory and is not
 * serialized.
 */
package messages4;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.content.remote.contentserver.FileContentListener;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ByteArrayHashKeyMessage extends BaseMessage implements FileContentListener {

    private HashKey hashKey;

    private byte[] payload;

    private ContentAckMessage uploadState;

    @Override
    public byte getType() {
        return 22;
    }

    public void onContentReady() {
        uploadState = new ContentAckMessage();
    }

    @Override
    @SuppressWarnings("boxing")
    public PartitioningKey getPartitioningKey() {
        return new PartitioningKey(hashKey);
    }


    public ByteArrayHashKeyMessage(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;

        byte notNull0 = buffer.get();
        if (notNull0 == 0) {
            payload = null;
        } else {
            // The payload length is a compact int; a negative length, or one longer than the
            // remaining bytes, is rejected before the array is allocated.
            int size1 = BufferCodec.readCompactInt(buffer);
            if (size1 < 0 || size1 > buffer.remaining()) {
                throw new BufferUnderflowException();
            }
            payload = new byte[size1];
            buffer.get(payload);
        }

        byte notNull2 = buffer.get();
        if (notNull2 == 0) {
            hashKey = null;
        } else {
            this.hashKey = HashKey.createFromData(buffer);
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;

        if (payload == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);

            BufferCodec.putVarInt(payload.length, buffer);
            buffer.put(payload);
        }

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

        // Concatenating a byte array prints its type and identity hash, not its bytes.
        retval += "\t\tbyte2: " + payload + '\n';
        retval += "\t\thashkey1: " + hashKey + '\n';

        return retval;
    }

}
