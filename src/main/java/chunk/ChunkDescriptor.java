/*
 * A chunk descriptor holds a type and a size and is written as a type byte and an 8-byte size.
 * Only type 0 is followed by fragmentation parameters, which SignedChunk takes as its content when
 * built from a FileNode.
 */
package chunk;

import com.lanladex.common.data.FragmentationParameters;
import com.lanladex.common.exception.ApplicationRuntimeException;

import java.nio.ByteBuffer;

public class ChunkDescriptor implements Cloneable {
    // only type 0 carries fragmentation parameters
    private byte type;
    private FragmentationParameters payload;
    private long size;

    private ChunkDescriptor(byte type, long curretnSize) {
        // This constructor is for the payload-free types; the other enforces the reverse, so
        // payload is set exactly when type is 0.
        assert type != 0;
        this.type = type;
        this.size = curretnSize;
    }

    private ChunkDescriptor(byte type, long currentSize, FragmentationParameters parameters) {
        assert type == 0;
        this.type = type;
        this.size = currentSize;
        payload = parameters;
    }

    public long getSize() {
        return size;
    }

    public byte getType() {
        return type;
    }

    public static ChunkDescriptor read(ByteBuffer buff) {
        byte type = buff.get();
        long curretnSize = buff.getLong();
        // Types 1 to 3 have nothing after the size; any other byte throws instead of reading the
        // rest of the buffer out of step.
        switch (type) {
            case 0: {
                return new ChunkDescriptor(type, curretnSize, FragmentationParameters.readFrom(buff));
            }
            case 1:
            case 2:
            case 3:
                return new ChunkDescriptor(type, curretnSize);
            default:
                throw new ApplicationRuntimeException();
        }
    }

    public void toBytes(ByteBuffer buff) {
        buff.put(type);
        buff.putLong(size);
        // Mirrors read, so a written descriptor reads back with the same type, size and payload.
        switch (type) {
            case 0: {
                payload.toBytes(buff);
                break;
            }

            case 1:
            case 2:
            case 3:
                break;
            default:
                throw new ApplicationRuntimeException();
        }

    }

    public FragmentationParameters getPayload() {
        return payload;
    }

    @Override
    public ChunkDescriptor clone() {
        try {
            // Shallow copy: the clone shares the same FragmentationParameters object.
            return (ChunkDescriptor) super.clone();
        } catch (CloneNotSupportedException e1) {
            throw new ApplicationRuntimeException(e1);
        }
    }

}
