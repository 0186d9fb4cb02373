/*
 * Carries no payload beyond the base header; dispatch calls initEmptyRecord on a
 * handler.EmptyRecordInitializer, which in ElementKeyListMessage stores a new EmptyMessage.
 */
package messages5;

import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class EmptyMessage extends ProtocolMessage
{
  public EmptyMessage()
  {
  }

  /**
   * Any target not implementing EmptyRecordInitializer fails the cast with ClassCastException.
   */
  public void dispatch(Object _initializable)
  {
    ((handler.EmptyRecordInitializer)_initializable).initEmptyRecord();
  }

  public byte getType()
  {
    return 9;
  }

  public EmptyMessage(ByteBuffer buf)
  {
    super(buf);
    assert (buf != null);
  }

  public void toBytes(ByteBuffer buf)
  {
    super.toBytes(buf);
    assert (buf != null);
  }

  public String toString()
  {
    String s = super.toString();

    return s;
  }
}
