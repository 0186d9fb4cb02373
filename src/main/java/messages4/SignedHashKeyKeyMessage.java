package messages4;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.domain.content.remote.contentserver.RetryListener;

import java.nio.ByteBuffer;

/**
 * Signed message (type 38) carrying a hash key and a key key between a start and an end signature marker.
 * Its reply is a {@link FlushMessage}.
 *
 * @see AbstractSignedMessage
 */
public class SignedHashKeyKeyMessage extends BaseMessage implements RetryListener {
  private HashKey hashKey;
  private KeyKey keyKey;
  private AbstractSignedMessage startSignature;
  private AbstractSignedMessage endSignature;
  //--- reply fields -------------------------------------------
  private FlushMessage flushMessage;

  /**
   * Type 38 must equal its case in MessageFactory. The reply, FlushMessage, uses type 39.
   */
  @Override
  public byte getType() {
    return 38;
  }

  /**
   * The reply carries no data. Each call replaces the previous reply with a new empty
   * FlushMessage.
   */
  @Override
  public void onRetry() {
    flushMessage = new FlushMessage();
  }

  /**
   * The partitioning key is built from the hash key.
   */
  @Override
  public PartitioningKey getPartitioningKey() {
    return new PartitioningKey(this.hashKey);
  }

  /**
   * Creates a new message by unwrapping the given buffer in the following order:
   * <ol>
   * <li>a byte indicating if the signature start marker follows, then the marker
   * ({@link AbstractSignedMessage#readMessage(ByteBuffer)})</li>
   * <li>a byte indicating if the hash value follows (a value other than zero indicates that the hash value follows in the buffer:
   * <ol>
   * <li>{@link HashKey}</li>
   * </ol>
   * </li>
   * <li>a byte indicating if the key value follows (a value other than zero indicates that the key value follows in the buffer:
   * <ol>
   * <li>{@link KeyKey}</li>
   * </ol>
   * </li>
   * <li>a byte indicating if the signature end marker follows, then the marker
   * ({@link AbstractSignedMessage#readMessage(ByteBuffer)})</li>
   * </ol>
   * 
   * @param buffer the buffer to unwrap
   */
  public SignedHashKeyKeyMessage(ByteBuffer buffer) {
    // The base class reads first. The flags and values below must follow the order toBytes writes
    // them.
    super(buffer);
    assert buffer != null;
    if (buffer.get() == 0x00) {
      this.startSignature = null;
    } else {
      this.startSignature = AbstractSignedMessage.readMessage(buffer);
    }
    if (buffer.get() == 0x00) {
      this.hashKey = null;
    } else {
      this.hashKey = HashKey.createFromData(buffer);
    }
    // The key key has its own flag, so it can be absent while the hash key is present, or the
    // reverse.
    if (buffer.get() == 0x00) {
      this.keyKey = null;
    } else {
      this.keyKey = KeyKey.createFromData(buffer);
    }
    if (buffer.get() == 0x00) {
      this.endSignature = null;
    } else {
      this.endSignature = AbstractSignedMessage.readMessage(buffer);
    }
  }

  /**
   * Wraps the message into the given buffer in the following order:
   * <ol>
   * <li>a byte indicating if the signature start marker follows (a value other than zero indicates that the marker follows)</li>
   * <li>Signature Start Marker: Signed message descriptor ({@link AbstractSignedMessage#toBytes(ByteBuffer)})</li>
   * <li>a byte indicating if the hash value follows (a value other than zero indicates that the HashKey follows in the buffer:
   * <ol>
   * <li>{@link com.lanladex.common.data.HashKey}</li>
   * </ol>
   * </li>
   * <li>a byte indicating if the key value follows (a value other than zero indicates that the key value follows in the buffer:
   * <ol>
   * <li>{@link KeyKey}</li>
   * </ol>
   * </li>
   * <li>a byte indicating if the signature end marker follows, then the marker
   * ({@link AbstractSignedMessage#toBytes(ByteBuffer)})</li>
   * </ol>
   * 
   * @param buffer the buffer to wrap
   * @see HashKey#toBytes(ByteBuffer)
   * @see KeyKey#toBytes(ByteBuffer)
   */
  @Override
  public void toBytes(ByteBuffer buffer) {
    // Write order must match the constructor: start marker, hash key, key key, end marker, each
    // behind its own flag byte.
    super.toBytes(buffer);
    assert buffer != null;
    if (this.startSignature == null) {
      buffer.put((byte) 0x00);
    } else {
      buffer.put((byte) 0x01);
      this.startSignature.toBytes(buffer);
    }
    if (this.hashKey == null) {
      buffer.put((byte) 0x00);
    } else {
      buffer.put((byte) 0x01);
      this.hashKey.toBytes(buffer);
    }
    // A null key key writes only the zero flag.
    if (this.keyKey == null) {
      buffer.put((byte) 0x00);
    } else {
      buffer.put((byte) 0x01);
      this.keyKey.toBytes(buffer);
    }
    if (this.endSignature == null) {
      buffer.put((byte) 0x00);
    } else {
      buffer.put((byte) 0x01);
      this.endSignature.toBytes(buffer);
    }
  }

  @Override
  public String toString() {
    String str = super.toString();
    str += "\t\taaaSignatureStartMarker: " + this.startSignature + "\n";
    str += "\t\thashkey1: " + this.hashKey + "\n";
    str += "\t\tkeykey2: " + this.keyKey + "\n";
    str += "\t\tzzzSignatureEndMarker: " + this.endSignature + "\n";
    return str;
  }

}
