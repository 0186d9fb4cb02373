/*
 * Encodes an optional start signature, an optional SignedChunk, an optional ElementKeyPair array
 * and an optional end signature, in that order, with a presence byte before each. The sending
 * constructor clones the given start signature and uses that clone as the end signature as well.
 * getResult partitions by the SignedChunk. setOwnerRecord builds a QuotaFragmentMessage from quota
 * adjustments and a fragment list.
 */
package messages5;

import app.job.ElementKeyPair;
import app.upload.KeyOffsetList;
import fragments.FragmentList;
import chunk.SignedChunk;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class JobOwnerMessage extends BaseMessage implements handler.OwnerRecordSetter
{
  private ElementKeyPair[] jobOwners;
  private SignedChunk fragmentedDescriptor;
  private AbstractSignedMessage startSignature;
  private AbstractSignedMessage endSignature;
  /**
   * Set by setOwnerRecord only; toBytes and toString leave it out.
   */
  private QuotaFragmentMessage ownerRecord;

  public JobOwnerMessage(ElementKeyPair[] jobOwners, SignedChunk uploadJobId, AbstractSignedMessage startSignature)
  {
    this.jobOwners = jobOwners;
    this.fragmentedDescriptor = uploadJobId;
    // startSignature must be non-null, since clone is called on it.
    this.startSignature = startSignature.clone();
    // Both fields refer to one clone, so toBytes writes the same signature twice and decoding
    // reads it back twice into the two fields.
    this.endSignature = this.startSignature;
  }

  public byte getType()
  {
    return 16;
  }

  public void setOwnerRecord(KeyOffsetList quotaAdjustments, FragmentList fragmentArray) {
    this.ownerRecord = new QuotaFragmentMessage(quotaAdjustments, fragmentArray);
  }

  public PartitioningKey getResult()
  {
    return new PartitioningKey(this.fragmentedDescriptor);
  }

  public JobOwnerMessage(ByteBuffer buf)
  {
    super(buf);
    assert (buf != null);

    if (buf.get() == 0)
    {
      this.startSignature = null;
    }
    else this.startSignature = AbstractSignedMessage.readMessage(buf);

    // The SignedChunk comes before the array here, the reverse of FileOwnerMessage; swapping the
    // order would misread every later byte.
    if (buf.get() == 0)
    {
      this.fragmentedDescriptor = null;
    }
    else this.fragmentedDescriptor = SignedChunk.read(buf);

    // a non-zero flag byte is followed by the element count and the elements
    byte hasVariableElements1 = buf.get();
    if (hasVariableElements1 != 0) {
      // E.g. with 4 bytes left, a count of 7 throws BufferUnderflowException before any array is
      // made.
      int elementSize1 = checkedCount(BufferCodec.readCompactInt(buf), buf);
      this.jobOwners = new ElementKeyPair[elementSize1];
      for (int i = 0; i < elementSize1; ++i) {
        this.jobOwners[i] = ElementKeyPair.readFrom(buf);
      }
    }
    else this.jobOwners = null;

    if (buf.get() == 0)
    {
      this.endSignature = null;
    }
    else this.endSignature = AbstractSignedMessage.readMessage(buf);
  }

  /**
   * Rejects a count below 0 or above the bytes remaining in buf.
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

    if (this.fragmentedDescriptor == null)
    {
      buf.put((byte)0);
    }
    else {
      buf.put((byte)1);
      this.fragmentedDescriptor.toBytes(buf);
    }

    // The array is written after the descriptor to match the decode order; a null array writes a
    // single 0 byte.
    if (this.jobOwners != null)
    {
      buf.put((byte)1);
      BufferCodec.putVarInt(this.jobOwners.length, buf);
      for (ElementKeyPair element1 : this.jobOwners) {
        element1.toBytes(buf);
      }
    }
    else buf.put((byte)0);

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

    s = s + "\t\tfragmentedcontentdescriptor2: " + this.fragmentedDescriptor + "\n";

    if (this.jobOwners != null) {
      s = s + "\t\tJobOwner[" + this.jobOwners.length + "]:\n";

      for (ElementKeyPair element1 : this.jobOwners) {
        s = s + "\t\t\tvar2: " + element1 + "\n";
      }
    }
    s = s + "\t\tzzzSignatureEndMarker: " + this.endSignature + "\n";

    return s;
  }
}
