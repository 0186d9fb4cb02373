package messages4;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.content.remote.contentserver.FragmentListListener;
import fragments.FragmentList;
import message.ProtocolMessage;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Message carrying a hash key, an integer and a list of {@link FragmentList} values, delivered to a
 * {@link FragmentListListener}. <p>Message type: 35</p>
 */
public class UsageQuantumListMessage extends ProtocolMessage {
  private HashKey hashKey;
  private int intOne;
  private FragmentList[] usageQuantums;

  /**
   * Stores the array as given. Null means no list and makes toBytes write the absent flag.
   */
  public UsageQuantumListMessage(HashKey hashKey, int intOne, FragmentList[] usageQuantums) {
    super();
    this.hashKey = hashKey;
    this.intOne = intOne;
    this.usageQuantums = usageQuantums;
  }

  /**
   * The listener must be a FragmentListListener, or the cast throws ClassCastException.
   */
  @Override
  public void dispatch(Object listener) {
    ((FragmentListListener) listener).onFragmentsAdded(this.hashKey, this.intOne, this.usageQuantums);
  }

  @Override
  public byte getType() {
    // Type 35 must equal its case in MessageFactory. This is the reply built by
    // SignedHashKeyPairMessage.
    return 35;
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
  public UsageQuantumListMessage(ByteBuffer buffer) {
    super(buffer);
    assert buffer != null;
    if (buffer.get() == 0x00) {
      this.hashKey = null;
    } else {
      this.hashKey = HashKey.createFromData(buffer);
    }
    this.intOne = BufferCodec.readIntValue(buffer);
    // Zero leaves the list null. Any other flag value means a count and that many FragmentList
    // entries follow.
    if (buffer.get() != 0x00) {
      final int length = BufferCodec.readCompactInt(buffer);
      // The count is bounded by the bytes still in the buffer before allocating. Example: a count
      // of 10 with 4 bytes left throws BufferUnderflowException.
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
    // Null writes only the zero flag. An empty array writes 0x01 and a count of 0.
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
