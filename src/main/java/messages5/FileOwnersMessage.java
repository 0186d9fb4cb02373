/*
 * Encodes a signed message holding an optional array of owner holders and an optional hash key,
 * placed between optional start and end signature markers, and decodes it again from a ByteBuffer.
 * The buffer constructor and toBytes both walk start marker, owners, hash key, end marker, each
 * behind a presence byte, so the two must always change together. getResult exposes the hash key
 * as a PartitioningKey.
 */
package messages5;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;
import handlers.FileOwnersHandler;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import app.upload.SerializableHolder;

public class FileOwnersMessage extends BaseMessage implements FileOwnersHandler {

    /**
     * Null and empty are distinct on the wire: null writes a single 0 byte, while an empty array
     * writes 1 followed by a count of zero.
     */
    private SerializableHolder[] fileOwners;

    private HashKey hashKey;

    private NoPayloadMessage ownerList;

    @Override
    public byte getType() {
        return 12;
    }

    private AbstractSignedMessage startMarker;

    private AbstractSignedMessage endMarker;

    public void initOwnerList() {
        ownerList = new NoPayloadMessage();
    }

    @Override
    public PartitioningKey getResult() {
        // A new PartitioningKey is built on each call, from null when the hash key's presence byte
        // was 0.
        return new PartitioningKey(hashKey);
    }

    public FileOwnersMessage(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        // Any non-zero presence byte counts as present, although toBytes only ever writes 1.
        if (buffer.get() == 0) {
            startMarker = null;
        } else {
            startMarker = AbstractSignedMessage.readMessage(buffer);
        }
        if (buffer.get() == 0) {
            fileOwners = null;
        } else {
            // The count is validated before allocation, so a corrupt count cannot size the array
            // beyond the bytes actually left.
            int length = checkedLength(BufferCodec.readCompactInt(buffer), buffer);
            fileOwners = new SerializableHolder[length];
            for (int i = 0; i < length; i++) {
                fileOwners[i] = SerializableHolder.fromBytes(buffer);
            }
        }
        if (buffer.get() == 0) {
            hashKey = null;
        } else {
            hashKey = HashKey.createFromData(buffer);
        }
        if (buffer.get() == 0) {
            endMarker = null;
        } else {
            endMarker = AbstractSignedMessage.readMessage(buffer);
        }
    }

    /**
     * A count larger than the remaining bytes is treated as truncated input. With 20 bytes left, a
     * count of 500 throws BufferUnderflowException, and so does -1, while 0 passes and yields an
     * empty array.
     */
    private static int checkedLength(int length, ByteBuffer buffer) {
        if (length < 0 || length > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        return length;
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        if (startMarker == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            startMarker.toBytes(buffer);
        }
        if (fileOwners == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            BufferCodec.putVarInt(fileOwners.length, buffer);
            // Elements must be non-null, because a null entry throws NullPointerException here.
            for (SerializableHolder x : fileOwners) {
                x.toBytes(buffer);
            }
        }
        if (hashKey == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            hashKey.toBytes(buffer);
        }
        if (endMarker == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            endMarker.toBytes(buffer);
        }
    }

    @Override
    public String toString() {
        String s = super.toString();
        s += "\t\taaaSignatureStartMarker: " + startMarker + "\n";
        // A null array prints no owner lines at all, while an empty one prints a header with count
        // 0.
        if (fileOwners != null) {
            s += "\t\tFileOwner[" + fileOwners.length + "]:\n";
            for (SerializableHolder x : fileOwners) {
                s += "\t\t\tvar2: " + x + "\n";
            }
        }
        s += "\t\thashkey1: " + hashKey + "\n";
        s += "\t\tzzzSignatureEndMarker: " + endMarker + "\n";
        return s;
    }
}
