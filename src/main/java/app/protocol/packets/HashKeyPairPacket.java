/*
 * Carries two optional hash keys and serves as a CompletionCallback; dispatching a
 * KeyPairAckPacket to it calls onComplete, which stores a new KeyPairAckPacket in ackPacket. After
 * the BasePacket header, each key is written as a presence byte, 0 for null and 1 otherwise,
 * followed by the key, first hashKey1 and then hashKey2. The ByteBuffer constructor reads them
 * back in the same order.
 */
package app.protocol.packets;

import app.listcheck.CompletionCallback;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.exception.NotPossibleException;

import java.nio.ByteBuffer;

/**
 * protocolmessage that carries two hash keys.
 */
public class HashKeyPairPacket extends BasePacket implements CompletionCallback {

  private HashKey hashKey1;

  private HashKey hashKey2;

  /**
   * reply packet created when the completion callback fires
   */
  private KeyPairAckPacket ackPacket;

  public HashKeyPairPacket(HashKey hashKey1, HashKey hashKey2) {
    this.hashKey1 = hashKey1;
    this.hashKey2 = hashKey2;
  }

  @Override public byte getType() {
    return 6;
  }

  /**
   * Replaces any earlier ackPacket on each call.
   */
  @Override public void onComplete() {
    this.ackPacket = new KeyPairAckPacket();
  }

  @Override public PartitioningKey getResult() {
    throw new NotPossibleException();
  }

  public HashKeyPairPacket(ByteBuffer buffer) {
    super(buffer);
    assert buffer != null;
    // Each key has its own presence byte, so either may be null on its own; for example a null
    // first key and a set second key write 0, then 1 and the key bytes.
    if ((buffer.get() == 0)) {
      this.hashKey1 = null;
    } else {
      this.hashKey1 = HashKey.createFromData(buffer);
    }
    if ((buffer.get() == 0)) {
      this.hashKey2 = null;
    } else {
      this.hashKey2 = HashKey.createFromData(buffer);
    }
  }

  @Override public void toBytes(ByteBuffer buffer) {
    super.toBytes(buffer);
    assert buffer != null;
    if ((this.hashKey1 == null)) {
      buffer.put((byte) 0);
    } else {
      buffer.put((byte) 1);
      this.hashKey1.toBytes(buffer);
    }
    if ((this.hashKey2 == null)) {
      buffer.put((byte) 0);
    } else {
      buffer.put((byte) 1);
      this.hashKey2.toBytes(buffer);
    }
  }

  @Override public String toString() {
    String str = super.toString();
    str = str + "\t\thashkey1: " + this.hashKey1 + "\n";
    str = str + "\t\thashkey2: " + this.hashKey2 + "\n";
    return str;
  }
}
