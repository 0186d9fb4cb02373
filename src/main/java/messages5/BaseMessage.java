/*
 * Passes construction and encoding straight through to ReplyMessage, giving the signed messages in
 * this package one common parent.
 */
package messages5;

import message.ReplyMessage;

import java.nio.ByteBuffer;

public abstract class BaseMessage extends ReplyMessage
{
  public BaseMessage()
  {
  }

  public BaseMessage(ByteBuffer buf)
  {
    super(buf);
  }

  public void toBytes(ByteBuffer buf) {
    super.toBytes(buf);
  }
}
