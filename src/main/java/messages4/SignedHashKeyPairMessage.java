package messages4;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.content.remote.contentserver.FragmentListListener;
import fragments.FragmentList;

import java.nio.ByteBuffer;

/**
 * Signed message (type 34) carrying a hash key and two integers between a start and an end signature marker.
 * Its reply is a {@link UsageQuantumListMessage}.
 *
 * @see AbstractSignedMessage
 */
public class SignedHashKeyPairMessage extends BaseMessage implements FragmentListListener {
  private HashKey hashKey;
  private int intTwo;
  private int intThree;
  private AbstractSignedMessage startSignature;
  private AbstractSignedMessage endSignature;
  //--- reply fields -------------------------------------------
  private UsageQuantumListMessage usageListMessage;

  /**
   * Type 34 must equal the case in MessageFactory.createMessage that rebuilds this class. Its
   * reply, UsageQuantumListMessage, uses type 35.
   */
  @Override
  public byte getType() {
    return 34;
  }

  /**
   * Stores the reply from the given values unchanged. A later call replaces the earlier reply.
   */
  @Override
  public void onFragmentsAdded(HashKey hashKey, int intOne, FragmentList[] usageQuantums) {
    usageListMessage = new UsageQuantumListMessage(hashKey, intOne, usageQuantums);
  }

  /**
   * The partitioning key is built from the hash key, so messages for the same key share
   * partitioning.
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
   * <li>int2 ({@link BufferCodec#readIntValue(ByteBuffer)})</li>
   * <li>int3 ({@link BufferCodec#readIntValue(ByteBuffer)})</li>
   * <li>a byte indicating if the signature end marker follows, then the marker
   * ({@link AbstractSignedMessage#readMessage(ByteBuffer)})</li>
   * </ol>
   * 
   * @param buffer the buffer to unwrap
   */
  public SignedHashKeyPairMessage(ByteBuffer buffer) {
    // The base class reads its part first. The fields below must be read in exactly the order
    // toBytes writes them, or every later field is misread.
    super(buffer);
    assert buffer != null;
    // Any non-zero flag byte means a marker follows. Zero leaves the field null.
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
    // Both ints are always present and have no flag byte.
    this.intTwo = BufferCodec.readIntValue(buffer);
    this.intThree = BufferCodec.readIntValue(buffer);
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
   * <li>int2 ({@link BufferCodec#putInt(int, ByteBuffer)})</li>
   * <li>int3 ({@link BufferCodec#putInt(int, ByteBuffer)})</li>
   * <li>a byte indicating if the signature end marker follows, then the marker
   * ({@link AbstractSignedMessage#toBytes(ByteBuffer)})</li>
   * </ol>
   * 
   * @param buffer the buffer to wrap
   * @see HashKey#toBytes(ByteBuffer)
   */
  @Override
  public void toBytes(ByteBuffer buffer) {
    super.toBytes(buffer);
    assert buffer != null;
    // Only 0x01 is written as the present flag, while the constructor accepts any non-zero value.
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
    BufferCodec.putInt(this.intTwo, buffer);
    BufferCodec.putInt(this.intThree, buffer);

    // The end marker comes last, matching the read order in the constructor.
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
    str += "\t\tint2: " + this.intTwo + "\n";
    str += "\t\tint3: " + this.intThree + "\n";
    str += "\t\tzzzSignatureEndMarker: " + this.endSignature + "\n";
    return str;
  }

}
