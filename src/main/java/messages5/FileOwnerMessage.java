/*
 * Serializes an optional start signature, an optional SerializableHolder array, an optional
 * SignedChunk and an optional end signature, read and written in that order with a presence byte
 * before each. getResult derives the partitioning key from the SignedChunk. setOwner wraps a
 * FragmentList in a FragmentArrayMessage that is kept on the instance.
 */
package messages5;

import app.upload.SerializableHolder;
import fragments.FragmentList;
import chunk.SignedChunk;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class FileOwnerMessage extends BaseMessage implements handler.OwnerSetter
{
  private SerializableHolder[] fileOwners;
  private SignedChunk fragmentedDescriptor;
  private AbstractSignedMessage startSignature;
  private AbstractSignedMessage endSignature;
  /**
   * Set only through setOwner; toBytes does not encode it and toString does not print it.
   */
  private FragmentArrayMessage owner;

  public byte getType()
  {
    return 10;
  }

  public void setOwner(FragmentList record) {
    this.owner = new FragmentArrayMessage(record);
  }

  public PartitioningKey getResult()
  {
    // The decoder leaves fragmentedDescriptor null when its presence byte was 0, and that null is
    // passed straight to the PartitioningKey constructor.
    return new PartitioningKey(this.fragmentedDescriptor);
  }

  public FileOwnerMessage(ByteBuffer buf)
  {
    super(buf);
    assert (buf != null);

    if (buf.get() == 0)
    {
      this.startSignature = null;
    }
    else this.startSignature = AbstractSignedMessage.readMessage(buf);

    // a non-zero flag byte is followed by the element count and the elements
    byte hasVariableElements1 = buf.get();
    if (hasVariableElements1 != 0) {
      // E.g. a count of 3 with 100 bytes left allocates three slots, each filled by
      // SerializableHolder.fromBytes.
      int elementSize1 = checkedCount(BufferCodec.readCompactInt(buf), buf);
      this.fileOwners = new SerializableHolder[elementSize1];
      for (int i = 0; i < elementSize1; ++i) {
        this.fileOwners[i] = SerializableHolder.fromBytes(buf);
      }
    }
    else this.fileOwners = null;

    // The descriptor follows the owner list and comes before the end signature; toBytes writes
    // them in the same order.
    if (buf.get() == 0)
    {
      this.fragmentedDescriptor = null;
    }
    else this.fragmentedDescriptor = SignedChunk.read(buf);

    if (buf.get() == 0)
    {
      this.endSignature = null;
    }
    else this.endSignature = AbstractSignedMessage.readMessage(buf);
  }

  /**
   * A count under 0 or over buf.remaining() throws BufferUnderflowException.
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

    if (this.fileOwners != null)
    {
      buf.put((byte)1);
      // A null array writes flag 0 alone; an empty array writes flag 1 and then a count of 0.
      BufferCodec.putVarInt(this.fileOwners.length, buf);
      for (SerializableHolder element1 : this.fileOwners) {
        element1.toBytes(buf);
      }
    }
    else buf.put((byte)0);

    if (this.fragmentedDescriptor == null)
    {
      buf.put((byte)0);
    }
    else {
      buf.put((byte)1);
      this.fragmentedDescriptor.toBytes(buf);
    }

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

    if (this.fileOwners != null) {
      s = s + "\t\tFileOwner[" + this.fileOwners.length + "]:\n";

      for (SerializableHolder element1 : this.fileOwners) {
        s = s + "\t\t\tvar2: " + element1 + "\n";
      }
    }
    s = s + "\t\tfragmentedcontentdescriptor2: " + this.fragmentedDescriptor + "\n";

    s = s + "\t\tzzzSignatureEndMarker: " + this.endSignature + "\n";

    return s;
  }
}
