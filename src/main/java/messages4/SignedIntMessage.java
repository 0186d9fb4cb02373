package messages4;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.content.remote.contentserver.FragmentListUpdateListener;
import fragments.FragmentList;

import java.nio.ByteBuffer;

/**
 * Signed message (type 36) carrying a single integer between a start and an end signature marker.
 * Its reply is a {@link UsageQuantumListResponse}.
 *
 * @see AbstractSignedMessage
 */
public class SignedIntMessage extends BaseMessage implements FragmentListUpdateListener {
  private int intOne;
  private AbstractSignedMessage startSignature;
  private AbstractSignedMessage endSignature;
  //--- reply fields -------------------------------------------
  private UsageQuantumListResponse usageListResponse;

  /**
   * Type 36 must equal its case in MessageFactory. The reply, UsageQuantumListResponse, uses type
   * 37.
   */
  @Override
  public byte getType() {
    return 36;
  }

  /**
   * Stores the reply from the given values. Each call replaces the previous reply.
   */
  @Override
  public void onFragmentsRemoved(HashKey hashKey, int intOne, FragmentList[] usageQuantums) {
    usageListResponse = new UsageQuantumListResponse(hashKey, intOne, usageQuantums);
  }

  /**
   * No hash key is carried, so every message of this type shares PartitioningKey.ZERO.
   */
  @Override
  public PartitioningKey getPartitioningKey() {
    return PartitioningKey.ZERO;
  }

  /**
   * Creates a new message by unwrapping the given buffer in the following order:
   * <ol>
   * <li>a byte indicating if the signature start marker follows, then the marker
   * ({@link AbstractSignedMessage#readMessage(ByteBuffer)})</li>
   * <li>int1 ({@link BufferCodec#readIntValue(ByteBuffer)})</li>
   * <li>a byte indicating if the signature end marker follows, then the marker
   * ({@link AbstractSignedMessage#readMessage(ByteBuffer)})</li>
   * </ol>
   * 
   * @param buffer the buffer to unwrap
   */
  public SignedIntMessage(ByteBuffer buffer) {
    // After the base part, fields are read in the order toBytes writes them: start flag and
    // marker, the int, then end flag and marker.
    super(buffer);
    assert buffer != null;
    if (buffer.get() == 0x00) {
      this.startSignature = null;
    } else {
      this.startSignature = AbstractSignedMessage.readMessage(buffer);
    }
    // The int has no presence flag and is always read.
    this.intOne = BufferCodec.readIntValue(buffer);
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
   * <li>int1 ({@link BufferCodec#putInt(int, ByteBuffer)})</li>
   * <li>a byte indicating if the signature end marker follows, then the marker
   * ({@link AbstractSignedMessage#toBytes(ByteBuffer)})</li>
   * </ol>
   * 
   * @param buffer the buffer to wrap
   */
  @Override
  public void toBytes(ByteBuffer buffer) {
    super.toBytes(buffer);
    assert buffer != null;
    // Writes 0x01 as the present flag, while the constructor accepts any non-zero value.
    if (this.startSignature == null) {
      buffer.put((byte) 0x00);
    } else {
      buffer.put((byte) 0x01);
      this.startSignature.toBytes(buffer);
    }
    BufferCodec.putInt(this.intOne, buffer);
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
    str += "\t\tint1: " + this.intOne + "\n";
    str += "\t\tzzzSignatureEndMarker: " + this.endSignature + "\n";
    return str;
  }

}
