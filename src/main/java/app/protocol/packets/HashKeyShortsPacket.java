/*
 * Carries an optional HashKey and an optional array of shorts, and serves as a ResultCallback.
 * Dispatching a FragmentResetPacket to it calls onResult, which stores a new FragmentResetPacket
 * in resetPacket. After the BasePacket header the wire order is the key presence byte and key,
 * then the array presence byte, length and each short; both the ByteBuffer constructor and toBytes
 * use this order.
 */
package app.protocol.packets;

import app.listcheck.ResultCallback;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * protocolmessage that carries a hash key and a list of short values.
 */
public class HashKeyShortsPacket extends BasePacket implements ResultCallback {

  private HashKey hashKey;

  private short[] shorts;

  /**
   * reply packet created when the result callback fires
   */
  private FragmentResetPacket resetPacket;

  public HashKeyShortsPacket(HashKey hashKey, short[] shorts) {
    this.hashKey = hashKey;
    this.shorts = shorts;
  }

  @Override public byte getType() {
    return 2;
  }

  @Override public void onResult() {
    this.resetPacket = new FragmentResetPacket();
  }

  @Override public PartitioningKey getResult() {
    throw new NotPossibleException();
  }

  public HashKeyShortsPacket(ByteBuffer buffer) {
    super(buffer);
    assert buffer != null;
    if ((buffer.get() == 0)) {
      this.hashKey = null;
    } else {
      this.hashKey = HashKey.createFromData(buffer);
    }
    if ((buffer.get() != 0)) {
      final int count = (BufferCodec.readCompactInt(buffer));
      // The count is checked against the remaining bytes before allocation, so a negative or
      // too-large length throws BufferUnderflowException; a count of 0 gives an empty array, not
      // null.
      if (count < 0 || count > buffer.remaining()) {
        throw new BufferUnderflowException();
      }
      this.shorts = new short[count];
      for (int i = 0; (i < count); i++) {
        this.shorts[i] = BufferCodec.readShort(buffer);
      }
    } else {
      this.shorts = null;
    }
  }

  @Override public void toBytes(ByteBuffer buffer) {
    super.toBytes(buffer);
    assert buffer != null;
    if ((this.hashKey == null)) {
      buffer.put((byte) 0);
    } else {
      buffer.put((byte) 1);
      this.hashKey.toBytes(buffer);
    }
    // Null writes only a 0 byte, while an empty array writes 1 and a length, so the two stay
    // distinct.
    if ((this.shorts != null)) {
      buffer.put((byte) 1);
      BufferCodec.putVarInt(this.shorts.length, buffer);
      for (final short value : this.shorts) {
        BufferCodec.putShort(value, buffer);
      }
    } else {
      buffer.put((byte) 0);
    }
  }

  @Override public String toString() {
    String str = super.toString();
    str = str + "\t\thashkey1: " + this.hashKey + "\n";
    // Prints nothing for a null array, but prints a header with its length for an empty one.
    if ((this.shorts != null)) {
      str = str + "\t\tshort[" + this.shorts.length + "]:" + "\n";
      for (final short value : this.shorts) {
        str = str + "\t\t\tvar2: " + value + "\n";
      }
    }
    return str;
  }
}
