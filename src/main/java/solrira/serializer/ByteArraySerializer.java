package solrira.serializer;

/**
 * Byte arrays stored as they are; reading from an offset returns the bytes from there to the end.
 */
public class ByteArraySerializer implements ISerializer<byte[]> {

    public byte[] toBytes(byte[] value) {
        return value;
    }

    public byte[] fromBytes(byte[] serializedData, int offset) {
        if (offset == 0) {
            return serializedData;
        }
        byte[] b = new byte[serializedData.length - offset];
        System.arraycopy(serializedData, offset, b, 0, b.length);
        return b;
    }
}
