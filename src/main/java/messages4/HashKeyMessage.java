package messages4;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.domain.content.remote.contentserver.OnlineStateListener;

import java.nio.ByteBuffer;

/**
 * Message wrapping an HashKey object.
 * <p>Message type: 2</p>
 * <p>Its reply is a {@link BooleanMessage}.</p>
 */
public class HashKeyMessage extends BaseMessage implements OnlineStateListener {

  private HashKey hashKey;
  //--- reply fields -------------------------------------------
  private BooleanMessage policy;

  /**
   * Type 2 must equal its case in MessageFactory. The reply, BooleanMessage, is type 3 there.
   */
  @Override
  public byte getType() {
    return 2;
  }

  /**
   * Constructor storing the hashkey information.
   * @param hashKey the hash key to wrap
   */
  public HashKeyMessage(HashKey hashKey) {
    super();
    this.hashKey = hashKey;
  }

  /**
   * Records the online state as the reply. Each call replaces the previous reply.
   */
  @Override
  public void setOnline(boolean policy) {
    this.policy = new BooleanMessage(policy);
  }

  /**
   * The partitioning key is built from the hash key, which stays null when the flag byte was zero.
   */
  @Override
  public PartitioningKey getPartitioningKey() {
    return new PartitioningKey(this.hashKey);
  }

  /**
   * Creates a new message by unwrapping the given buffer in the following order:
   * <ol>
   * <li>a byte indicating if the hash value follows (a value other than zero indicates that the
   * hash value follows
   * in the buffer:
   * <ol>
   * <li>{@link HashKey}</li>
   * </ol>
   * </li>
   * </ol>
   *
   * @param buffer the buffer to unwrap
   */
  public HashKeyMessage(ByteBuffer buffer) {
    super(buffer);
    assert buffer != null;
    // A zero flag leaves hashKey null. Any other value means the key data follows.
    if (buffer.get() == 0x00) {
      this.hashKey = null;
    } else {
      this.hashKey = HashKey.createFromData(buffer);
    }
  }

  /**
   * Wraps the message into
   * the given buffer in the following order:
   * <ol>
   * <li>a byte indicating if the hash value follows (a value other than zero indicates that
   * the HashKey follows in the buffer:
   * <ol>
   * <li>{@link com.lanladex.common.data.HashKey}</li>
   * </ol>
   * </li>
   * </ol>
   *
   * @param buffer the buffer to wrap
   * @see HashKey#toBytes(ByteBuffer)
   */
  @Override
  public void toBytes(ByteBuffer buffer) {
    super.toBytes(buffer);
    assert buffer != null;
    // Writes 0x01 as the present flag. A null key writes only the zero byte.
    if (this.hashKey == null) {
      buffer.put((byte) 0x00);
    } else {
      buffer.put((byte) 0x01);
      this.hashKey.toBytes(buffer);
    }
  }

  @Override
  public String toString() {
    String str = super.toString();
    str += "\t\thashkey1: " + this.hashKey + "\n";
    return str;
  }
}
