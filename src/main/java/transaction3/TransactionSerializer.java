/*
 * Converts VersionedKey values to and from bytes for the database. fromBytes wraps the array from
 * offset to its end, and toBytes casts its argument to VersionedKey.
 */
package transaction3;

import java.nio.ByteBuffer;

import solrira.serializer.ISerializer;

/**
 * Translates between versioned key and bytes.
 */
public class TransactionSerializer implements ISerializer {

  public VersionedKey fromBytes(byte[] buffer, int offset) {
    return new VersionedKey(ByteBuffer.wrap(buffer, offset, buffer.length-offset));
  }

  public byte[] serialize(VersionedKey key) {
    return key.toBytes();
  }

  public byte[] toBytes(Object value) {
    return serialize((VersionedKey)value);
  }
}
