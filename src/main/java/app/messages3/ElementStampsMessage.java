/*
 * Carries an array of element stamp tuples as a message of type 79 and passes it to a
 * StampArrayCallback on dispatch. On the wire, after the base header, come a presence byte, a
 * length and each tuple in turn. readCount checks that length against the remaining bytes before
 * the array is allocated.
 */
package app.messages3;

import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.storage.database.stamp.ElementStampTupel;
import app.rpc.command.StampArrayCallback;
import message.ProtocolMessage;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ElementStampsMessage
  extends ProtocolMessage
{
  private ElementStampTupel[] stampTupels;
  
  public ElementStampsMessage(ElementStampTupel[] tupels)
  {
    this.stampTupels = tupels;
  }
  
  /**
   * A handler of another type throws ClassCastException; the array, which may be null, is handed
   * over as it is stored.
   */
  public void dispatch(Object handler)
  {
    ((StampArrayCallback) handler).onStampArray(this.stampTupels);
  }
  
  public byte getType()
  {
    return 79;
  }
  
  public ElementStampsMessage(ByteBuffer buffer)
  {
    super(buffer);
    assert (buffer != null);
    // a presence byte, then the element count, then the elements
    if (buffer.get() != 0)
    {
      int count = readCount(buffer);
      this.stampTupels = new ElementStampTupel[count];
      for (int j = 0; j < count; j++)
      {
        this.stampTupels[j] = ElementStampTupel.createFromData(buffer);
      }
    }
    else
    {
      this.stampTupels = null;
    }
  }
  
  /**
   * A negative count, or one above buffer.remaining(), say 50 with 20 bytes left, throws
   * BufferUnderflowException.
   */
  private static int readCount(ByteBuffer buffer)
  {
    // every element occupies at least one byte of the remaining data
    int count = BufferCodec.readCompactInt(buffer);
    if (count < 0 || count > buffer.remaining()) {
      throw new BufferUnderflowException();
    }
    return count;
  }
  
  public void toBytes(ByteBuffer buffer)
  {
    super.toBytes(buffer);
    assert (buffer != null);
    // A null array writes just 0 and an empty one writes 1 and a length of 0, so the reader tells
    // them apart.
    if (this.stampTupels != null)
    {
      buffer.put((byte)1);
      BufferCodec.putVarInt(this.stampTupels.length, buffer);
      ElementStampTupel[] tupels;
      int j = (tupels = this.stampTupels).length;
      for (int i = 0; i < j; i++)
      {
        ElementStampTupel tupel = tupels[i];
        tupel.toBytes(buffer);
      }
    }
    else
    {
      buffer.put((byte)0);
    }
  }
  
  public String toString()
  {
    String str = super.toString();
    // A null array adds nothing to the text.
    if (this.stampTupels != null)
    {
      str = str + "\t\tElementStampTupel[" + this.stampTupels.length + "]:\n";
      ElementStampTupel[] tupels;
      int j = (tupels = this.stampTupels).length;
      for (int i = 0; i < j; i++)
      {
        ElementStampTupel tupel = tupels[i];
        str = str + "\t\t\tvar2: " + tupel + "\n";
      }
    }
    return str;
  }
}
