package app.messages2;

import java.nio.ByteBuffer;

/**
 * The optional serialised part that a META request carries after its keys (the cache hook of a
 * transaction); it is read back with the serializer and written with toBytes.
 */
public interface SearchAffect {

  void toBytes(ByteBuffer buffer);
}
