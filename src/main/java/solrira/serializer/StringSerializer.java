package solrira.serializer;

import java.nio.charset.StandardCharsets;

/**
 * Strings as UTF-8 bytes; reading takes every byte from the offset to the end of the array.
 */
public class StringSerializer implements ISerializer<String> {

    public byte[] toBytes(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    public String fromBytes(byte[] serializedData, int offset) {
        return new String(serializedData, offset, serializedData.length - offset, StandardCharsets.UTF_8);
    }
}
