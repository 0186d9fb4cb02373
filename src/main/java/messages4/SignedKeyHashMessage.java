package messages4;

import app.upload.KeyOffsetList;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.content.remote.contentserver.FileUpdateListener;

import java.nio.ByteBuffer;

/**
 * Signed message (type 18) carrying a hash key, an integer, a key key and a long value between a start and an end
 * signature marker. Its reply is a {@link QuotaAdjustmentMessage}.
 *
 * @see AbstractSignedMessage
 */
public class SignedKeyHashMessage extends BaseMessage implements FileUpdateListener {
  private HashKey hashKey;
  private int intOne;
  private KeyKey keyKey;
  private long sequence;
  private AbstractSignedMessage startSignature;
  private AbstractSignedMessage endSignature;
  //--- reply fields -------------------------------------------
  private QuotaAdjustmentMessage quotaAdjustment;

  /**
   * sig must not be null, because it is cloned here.
   */
  public SignedKeyHashMessage(HashKey hashKey, int intOne, KeyKey keyKey, long sequence, AbstractSignedMessage sig) {
    super();
    this.hashKey = hashKey;
    this.intOne = intOne;
    this.keyKey = keyKey;
    this.sequence = sequence;
    this.startSignature = sig.clone();
    // Both fields hold the same clone, so toBytes writes the same descriptor before and after the
    // fields. A change to one marker also shows in the other.
    this.endSignature = this.startSignature;
  }

  /**
   * Type 18 must equal its case in MessageFactory. The reply, QuotaAdjustmentMessage, is type 19
   * there.
   */
  @Override
  public byte getType() {
    return 18;
  }

  /**
   * Builds the reply from the offsets and the flag. Each call replaces the previous reply.
   */
  @Override
  public void onFileUpdated(KeyOffsetList keyOffsets, boolean locationChanged) {
    this.quotaAdjustment = new QuotaAdjustmentMessage(keyOffsets, locationChanged);
  }

  /**
   * The partitioning key is built from the hash key.
   */
  @Override
  public PartitioningKey getPartitioningKey() {
    return new PartitioningKey(this.hashKey);
  }

  /**
   * Creates a new message by unwrapping the given buffer in
   * the following order:
   * <ol>
   * <li>a byte indicating if the signature start marker follows, then the marker
   * ({@link AbstractSignedMessage#readMessage(ByteBuffer)})</li>
   * <li>a byte indicating if the hash value follows (a value other than zero indicates that the
   * hash value follows
   * in the buffer:
   * <ol>
   * <li>{@link HashKey}</li>
   * </ol>
   * </li>
   * <li>int2 ({@link BufferCodec#readIntValue(ByteBuffer)})</li>
   * <li>a byte indicating if the key value follows (a value other than zero indicates that the
   * key value follows
   * in the buffer:
   * <ol>
   * <li>{@link KeyKey}</li>
   * </ol>
   * </li>
   * <li>long4 ({@link BufferCodec#readLong(ByteBuffer)})</li>
   * <li>a byte indicating if the signature end marker follows, then the marker
   * ({@link AbstractSignedMessage#readMessage(ByteBuffer)})</li>
   * </ol>
   *
   * @param buffer the buffer to unwrap
   */
  public SignedKeyHashMessage(ByteBuffer buffer) {
    // Decoded markers are separate objects, unlike the shared clone set by the other constructor.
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
    // The int and the long further down have no presence flag and are always read.
    this.intOne = BufferCodec.readIntValue(buffer);
    if (buffer.get() == 0x00) {
      this.keyKey = null;
    } else {
      this.keyKey = KeyKey.createFromData(buffer);
    }
    // Read between the key key and the end marker, matching where toBytes writes it.
    this.sequence = BufferCodec.readLong(buffer);
    if (buffer.get() == 0x00) {
      this.endSignature = null;
    } else {
      this.endSignature = AbstractSignedMessage.readMessage(buffer);
    }
  }

  /**
   * Wraps the message into the given buffer
   * in the following order:
   * <ol>
   * <li>a byte indicating if the signature start marker follows (a value other than zero indicates that the marker follows)</li>
   * <li>Signature Start Marker: Signed message descriptor ({@link AbstractSignedMessage#toBytes(ByteBuffer)})</li>
   * <li>a byte indicating if the hash value follows (a value other than zero indicates that the HashKey follows in the buffer:
   * <ol>
   * <li>{@link com.lanladex.common.data.HashKey}</li>
   * </ol>
   * </li>
   * <li>int2 ({@link BufferCodec#putInt(int, ByteBuffer)})</li>
   * <li>a byte indicating if the key value follows (a value other than zero indicates that the key value follows
   * in the buffer:
   * <ol>
   * <li>{@link KeyKey}</li>
   * </ol>
   * </li>
   * <li>long4 ({@link BufferCodec#putLong(long, ByteBuffer)})</li>
   * <li>a byte indicating if the signature end marker follows, then the marker
   * ({@link AbstractSignedMessage#toBytes(ByteBuffer)})</li>
   * </ol>
   *
   * @param buffer the buffer to wrap
   * @see HashKey#toBytes(ByteBuffer)
   */
  @Override
  public void toBytes(ByteBuffer buffer) {
    // Write order must mirror the constructor: start marker, hash key, int, key key, long, end
    // marker.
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
    BufferCodec.putInt(this.intOne, buffer);
    // A null key key writes only the zero flag, and the long follows right after it.
    if (this.keyKey == null) {
      buffer.put((byte) 0x00);
    } else {
      buffer.put((byte) 0x01);
      this.keyKey.toBytes(buffer);
    }
    BufferCodec.putLong(this.sequence, buffer);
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
    str += "\t\tint2: " + this.intOne + "\n";
    str += "\t\tkeykey3: " + this.keyKey + "\n";
    str += "\t\tlong4: " + this.sequence + "\n";
    str += "\t\tzzzSignatureEndMarker: " + this.endSignature + "\n";
    return str;
  }

}
