package messages4;

import com.lanladex.domain.content.remote.contentserver.RetryListener;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

/**
 * Message without content, delivered to a {@link RetryListener}.
 * <p>
 * Message type: 39
 * </p>
 */
public class FlushMessage extends ProtocolMessage {

  public FlushMessage() {
    super();
  }

  @Override
  public void dispatch(Object listener) {
    ((RetryListener) listener).onRetry();
  }

  @Override
  public byte getType() {
    return 39;
  }

  /**
   * Creates a new message by unwrapping the given buffer. There are no members to unwrap from the
   * buffer!
   * 
   * @param buffer the buffer to unwrap
   */
  public FlushMessage(ByteBuffer buffer) {
    super(buffer);
    assert buffer != null;
  }

  /**
   * Wraps the message into the given
   * buffer.
   * 
   * @param buffer the buffer to wrap
   */
  @Override
  public void toBytes(ByteBuffer buffer) {
    super.toBytes(buffer);
    assert buffer != null;
  }

  @Override
  public String toString() {
    return super.toString();
  }
}
