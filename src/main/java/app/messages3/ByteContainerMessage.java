/*
 * Wraps one byte block as a protocol message of type 7, written after the base header as a
 * presence byte followed by the block, and hands that block to a handler through dispatch.
 */
package app.messages3;

import app.rpc.command.ByteBlock;
import app.rpc.command.FileCallback;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class ByteContainerMessage
  extends ProtocolMessage
{
  private ByteBlock byteContainer;
  
  public ByteContainerMessage(ByteBlock byteContainer)
  {
    this.byteContainer = byteContainer;
  }
  
  /**
   * The handler must be a FileCallback, since any other object throws ClassCastException; a null
   * block is passed on as it is.
   */
  public void dispatch(Object handler)
  {
    ((FileCallback) handler).onFile(this.byteContainer);
  }
  
  public byte getType()
  {
    return 7;
  }
  
  public ByteContainerMessage(ByteBuffer buffer)
  {
    super(buffer);
    assert (buffer != null);
    // a presence byte, 0 meaning null
    if (buffer.get() == 0) {
      this.byteContainer = null;
    } else {
      this.byteContainer = ByteBlock.fromBuffer(buffer);
    }
  }
  
  public void toBytes(ByteBuffer buffer)
  {
    super.toBytes(buffer);
    assert (buffer != null);
    if (this.byteContainer == null)
    {
      buffer.put((byte)0);
    }
    else
    {
      buffer.put((byte)1);
      this.byteContainer.toBytes(buffer);
    }
  }
  
  public String toString()
  {
    String str = super.toString();
    str = str + "\t\tbytecontainer0: " + this.byteContainer + "\n";
    return str;
  }
}
