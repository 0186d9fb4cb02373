package messages4;

import message.ReplyMessage;

import java.nio.ByteBuffer;

/**
 * Common base of the messages of this package that hold a reply field.
 */
public abstract class BaseMessage extends ReplyMessage {

  /**
   * Used for messages built in code rather than decoded from a buffer.
   */
  public BaseMessage() {
    super();
  }

  /**
   * Creates a new abstract message by calling the super constructor of the {@link ReplyMessage}
   *
   * @param buffer the buffer to unwrap
   * @see ReplyMessage#ReplyMessage(ByteBuffer)
   */
  public BaseMessage(ByteBuffer buffer) {
    // ReplyMessage reads its part of the buffer before any subclass reads its own fields.
    super(buffer);
  }

  /**
   * Wraps the abstract message into the given buffer by calling the super method
   *
   * @param buffer the buffer to wrap
   * @see ReplyMessage#toBytes(ByteBuffer)
   */
  @Override
  public void toBytes(ByteBuffer buffer) {
    super.toBytes(buffer);
  }

}
