/*
 * Decodes and encodes an optional start signature, an optional ElementKey array, a long and an
 * optional end signature, in that order, with a presence byte before each nullable part. The
 * buffer constructor and toBytes must walk the fields in the same sequence. When an EmptyMessage
 * is dispatched to an instance, initEmptyRecord stores a fresh EmptyMessage in emptyRecord.
 */
package messages5;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ElementKeyListMessage extends BaseMessage implements handler.EmptyRecordInitializer
{
  private long longValue;
  private ElementKey[] elementKeys;
  private AbstractSignedMessage startSignature;
  private AbstractSignedMessage endSignature;
  /**
   * Null until initEmptyRecord runs, which EmptyMessage.dispatch calls.
   */
  private EmptyMessage emptyRecord;

  public byte getType()
  {
    return 8;
  }

  public void initEmptyRecord() {
    this.emptyRecord = new EmptyMessage();
  }

  public PartitioningKey getResult()
  {
    // No key field is involved, so every instance returns the shared PartitioningKey.ZERO.
    return PartitioningKey.ZERO;
  }

  public ElementKeyListMessage(ByteBuffer buf)
  {
    super(buf);
    assert (buf != null);

    // Zero means no start signature; any other byte, not only 1, is read as present.
    if (buf.get() == 0)
    {
      this.startSignature = null;
    }
    else this.startSignature = AbstractSignedMessage.readMessage(buf);

    // a non-zero flag byte is followed by the element count and the elements
    byte hasVariableElements1 = buf.get();
    if (hasVariableElements1 != 0) {
      // The count is bounded before allocation, so the array never has more slots than there are
      // bytes left.
      int elementSize1 = checkedCount(BufferCodec.readCompactInt(buf), buf);
      this.elementKeys = new ElementKey[elementSize1];
      for (int i = 0; i < elementSize1; ++i) {
        this.elementKeys[i] = ElementKey.createFromData(buf);
      }
    }
    else this.elementKeys = null;

    this.longValue = BufferCodec.readLong(buf);

    if (buf.get() == 0)
    {
      this.endSignature = null;
    }
    else this.endSignature = AbstractSignedMessage.readMessage(buf);
  }

  /**
   * Rejects a count below zero or above the bytes still remaining; e.g. a count of 50 with 20
   * bytes left throws BufferUnderflowException.
   */
  private static int checkedCount(int count, ByteBuffer buf)
  {
    if (count < 0 || count > buf.remaining()) {
      throw new BufferUnderflowException();
    }
    return count;
  }

  public void toBytes(ByteBuffer buf)
  {
    super.toBytes(buf);
    assert (buf != null);

    if (this.startSignature == null)
    {
      buf.put((byte)0);
    }
    else {
      buf.put((byte)1);
      this.startSignature.toBytes(buf);
    }

    if (this.elementKeys != null)
    {
      buf.put((byte)1);
      // A null array writes only flag 0, while an empty array writes flag 1 and a count of 0, and
      // decoding keeps that difference.
      BufferCodec.putVarInt(this.elementKeys.length, buf);
      for (ElementKey element1 : this.elementKeys) {
        element1.toBytes(buf);
      }
    }
    else buf.put((byte)0);

    BufferCodec.putLong(this.longValue, buf);

    if (this.endSignature == null)
    {
      buf.put((byte)0);
    }
    else {
      buf.put((byte)1);
      this.endSignature.toBytes(buf);
    }
  }

  public String toString()
  {
    String s = super.toString();

    s = s + "\t\taaaSignatureStartMarker: " + this.startSignature + "\n";

    if (this.elementKeys != null) {
      s = s + "\t\tElementKey[" + this.elementKeys.length + "]:\n";

      for (ElementKey element1 : this.elementKeys) {
        s = s + "\t\t\tvar2: " + element1 + "\n";
      }
    }
    s = s + "\t\tlong1: " + this.longValue + "\n";

    s = s + "\t\tzzzSignatureEndMarker: " + this.endSignature + "\n";

    return s;
  }
}
