/*
 * Type 14 message carrying a payload and a hash key between a start signature and an end
 * signature, partitioned by the hash key. After the base fields all four values are optional, and
 * each is written as a presence byte followed by its data. The fixed order is start signature,
 * payload, hash key, end signature, and the buffer constructor reads exactly that order, so
 * reordering either side breaks decoding. onError only sets signatureState, which is not
 * serialized.
 */
package messages4;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.content.remote.contentserver.ErrorNotificationListener;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class SignedMessage2 extends BaseMessage implements ErrorNotificationListener {
    private HashKey hashKey;
    private byte[] payload;
    private AbstractSignedMessage startSignature;
    private AbstractSignedMessage endSignature;

    private PlainMessage signatureState;

    @Override
    public byte getType() {
        return 14;
    }

    public void onError() {
        signatureState = new PlainMessage();
    }

    @Override
    @SuppressWarnings("boxing")
    public PartitioningKey getPartitioningKey() {
        return new PartitioningKey(hashKey);
    }

    public SignedMessage2(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;

        byte notNull0 = buffer.get();
        if (notNull0 == 0) {
            startSignature = null;
        } else {
            // Signatures are read with AbstractSignedMessage.readMessage and written with their
            // own toBytes, so those two must produce and accept the same layout.
            this.startSignature = AbstractSignedMessage.readMessage(buffer);
        }

        byte notNull1 = buffer.get();
        if (notNull1 == 0) {
            payload = null;
        } else {
            // The compact-int length is checked against the remaining bytes before allocation, so
            // a bad length fails with BufferUnderflowException rather than creating a huge array.
            int size2 = BufferCodec.readCompactInt(buffer);
            if (size2 < 0 || size2 > buffer.remaining()) {
                throw new BufferUnderflowException();
            }
            payload = new byte[size2];
            buffer.get(payload);
        }

        byte notNull3 = buffer.get();
        if (notNull3 == 0) {
            hashKey = null;
        } else {
            this.hashKey = HashKey.createFromData(buffer);
        }

        byte notNull4 = buffer.get();
        if (notNull4 == 0) {
            endSignature = null;
        } else {
            this.endSignature = AbstractSignedMessage.readMessage(buffer);
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;

        if (startSignature == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.startSignature.toBytes(buffer);
        }

        // The payload is written as 1, a varint length, then the raw bytes, which is what the
        // constructor's readCompactInt and bulk get expect.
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

        if (endSignature == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.endSignature.toBytes(buffer);
        }
    }

    @Override
    public String toString() {
        String retval = super.toString();

        retval += "\t\taaaSignatureStartMarker: " + startSignature + '\n';
        // The byte array prints as its type and identity hash, not its contents, and these labels
        // do not match the field names.
        retval += "\t\tbyte2: " + payload + '\n';
        retval += "\t\thashkey1: " + hashKey + '\n';
        retval += "\t\tzzzSignatureEndMarker: " + endSignature + '\n';

        return retval;
    }

}
