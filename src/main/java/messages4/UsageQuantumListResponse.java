package messages4;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.content.remote.contentserver.FragmentListUpdateListener;
import fragments.FragmentList;
import message.ProtocolMessage;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Message carrying a hash key, an integer and a list of {@link FragmentList} values, delivered to a
 * {@link FragmentListUpdateListener}.
 * <p>Message type: 37</p>
 */
public class UsageQuantumListResponse extends ProtocolMessage {
  private HashKey hashKey;
  private int intOne;
  private FragmentList[] usageQuantums;

  /**
   * Keeps the given array reference. A null array makes toBytes write the absent flag.
   */
  public UsageQuantumListResponse(HashKey hashKey, int intOne, FragmentList[] usageQuantums) {
    super();
    this.hashKey = hashKey;
    this.intOne = intOne;
    this.usageQuantums = usageQuantums;
  }

  /**
   * The listener must be a FragmentListUpdateListener, or the cast throws ClassCastException.
   */
  @Override
  public void dispatch(Object listener) {
    ((FragmentListUpdateListener)listener).onFragmentsRemoved(this.hashKey, this.intOne, this.usageQuantums);
  }

  @Override
  public byte getType() {
    // Type 37 must equal its case in MessageFactory. This is the reply built by SignedIntMessage.
    return 37;
  }

  /**
   * Creates a new message by unwrapping the
   * given buffer in the following order:
   * <ol>
   * <li>a byte indicating if the hash value follows (a value other than zero indicates that the hash value follows
   * in the buffer:
   * <ol>
   * <li>{@link HashKey}</li>
   * </ol>
   * </li>
   * <li>int1 ({@link BufferCodec#readIntValue(ByteBuffer)})</li>
   * <li>a byte indicating if the list value follows (a value other than zero indicates that the list values follow
   * in the buffer:
   * <ol>
   * <li>compact int indicating the number of FragmentList values following</li>
   * <li>{@link FragmentList}[]</li>
   * </ol>
   * </li>
   * </ol>
   * 
   * @param buffer the buffer to unwrap
   */
  public UsageQuantumListResponse(ByteBuffer buffer) {
    super(buffer);
    assert buffer != null;
    if (buffer.get() == 0x00) {
      this.hashKey = null;
    } else {
      this.hashKey = HashKey.createFromData(buffer);
    }
    this.intOne = BufferCodec.readIntValue(buffer);
    // A zero flag leaves the list null. A count of 0 instead gives a zero-length array, so absent
    // and empty stay distinct.
    if (buffer.get() != 0x00) {
      final int length = BufferCodec.readCompactInt(buffer);
      // A negative count, or one above the bytes left, is rejected before the array is allocated.
      // Example: a count of 500 with 100 bytes remaining throws BufferUnderflowException.
      if (length < 0 || length > buffer.remaining()) {
        throw new BufferUnderflowException();
      }
      this.usageQuantums = new FragmentList[length];
      for (int i = 0; i < length; i++) {
        this.usageQuantums[i] = FragmentList.parse(buffer);
      }
    } else {
      this.usageQuantums = null;
    }
  }

  /**
   * Wraps the message into the
   * given buffer in the following order:
   * <ol>
   * <li>a byte indicating if the hash value follows (a value other than zero indicates that the HashKey follows in the buffer:
   * <ol>
   * <li>{@link com.lanladex.common.data.HashKey}</li>
   * </ol>
   * </li>
   * <li>int1 ({@link BufferCodec#putInt(int, ByteBuffer)})</li>
   * <li>a byte indicating if the list value follows (a value other than zero indicates that the list values follow
   * in the buffer:
   * <ol>
   * <li>compact int indicating the number of FragmentList values following</li>
   * <li>{@link FragmentList}[]</li>
   * </ol>
   * </li>
   * </ol>
   * 
   * @param buffer the buffer to wrap
   * @see com.lanladex.common.data.HashKey#toBytes(ByteBuffer)
   */
  @Override
  public void toBytes(ByteBuffer buffer) {
    super.toBytes(buffer);
    assert buffer != null;
    if (this.hashKey == null) {
      buffer.put((byte) 0x00);
    } else {
      buffer.put((byte) 0x01);
      this.hashKey.toBytes(buffer);
    }
    BufferCodec.putInt(this.intOne, buffer);
    // An empty array still writes the present flag and a count of 0. Only null writes the absent
    // flag.
    if (this.usageQuantums != null) {
      buffer.put((byte) 0x01);
      BufferCodec.putVarInt(this.usageQuantums.length, buffer);
      for (final FragmentList fragmentList : this.usageQuantums) {
        fragmentList.toBytes(buffer);
      }
    } else {
      buffer.put((byte) 0x00);
    }
  }

  @Override
  public String toString() {
    String str = super.toString();
    str += "\t\thashkey0: " + this.hashKey + "\n";
    str += "\t\tint1: " + this.intOne + "\n";
    if (this.usageQuantums != null) {
      str += "\t\tUsageQuantum[" + this.usageQuantums.length + "]:\n";
      for (final FragmentList fragmentList : this.usageQuantums) {
        str += "\t\t\tvar2: " + fragmentList + "\n";
      }
    }
    return str;
  }
}
