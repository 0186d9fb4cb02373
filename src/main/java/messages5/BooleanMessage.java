/*
 * Carries one boolean that dispatch hands to a handler.FlagSetter; MessageFactory routes type 45
 * here, and the encoded form is the base header followed by the flag.
 */
package messages5;

import message.ProtocolMessage;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class BooleanMessage extends ProtocolMessage
{
  private boolean flag;

  public BooleanMessage(boolean flag)
  {
    this.flag = flag;
  }

  /**
   * The target must implement handler.FlagSetter, or the cast throws ClassCastException.
   */
  public void dispatch(Object _initializable) {
    ((handler.FlagSetter)_initializable).setFlag(this.flag);
  }

  public byte getType()
  {
    return 45;
  }

  public BooleanMessage(ByteBuffer buf)
  {
    super(buf);
    assert (buf != null);

    this.flag = BufferCodec.readBoolean(buf);
  }

  public void toBytes(ByteBuffer buf)
  {
    super.toBytes(buf);
    assert (buf != null);

    BufferCodec.putBoolean(this.flag, buf);
  }

  public String toString()
  {
    String s = super.toString();

    s = s + "\t\tboolean0: " + this.flag + "\n";

    return s;
  }
}
