/*
 * Holds two longs framed by an optional start and end signature; the wire order is start flag and
 * signature, first long, second long, then end flag and signature. The sending constructor clones
 * the start signature and reuses that clone as the end signature. initRecordData gives the
 * instance a new EmptyMessage3.
 */
package messages5;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class LongPairSignedMessage extends BaseMessage implements handler.RecordDataInitializer
{
  private long firstLong;
  private long secondLong;
  private AbstractSignedMessage startSignature;
  private AbstractSignedMessage endSignature;
  /**
   * Only initRecordData sets this, and it is not encoded.
   */
  private EmptyMessage3 recordData;

  public LongPairSignedMessage(long firstLong, long secondLong, AbstractSignedMessage startSignature)
  {
    this.firstLong = firstLong;
    this.secondLong = secondLong;
    this.startSignature = startSignature.clone();
    // Both fields hold the same object, so the signature appears twice in toBytes output; a null
    // argument throws NullPointerException at clone.
    this.endSignature = this.startSignature;
  }

  public byte getType()
  {
    return 42;
  }

  public void initRecordData() {
    this.recordData = new EmptyMessage3();
  }

  public PartitioningKey getResult()
  {
    // Nothing here yields a key, so every instance returns PartitioningKey.ZERO.
    return PartitioningKey.ZERO;
  }

  public LongPairSignedMessage(ByteBuffer buf)
  {
    super(buf);
    assert (buf != null);

    if (buf.get() == 0)
    {
      this.startSignature = null;
    }
    else this.startSignature = AbstractSignedMessage.readMessage(buf);

    // The two longs have no presence byte and always sit between the two signatures.
    this.firstLong = BufferCodec.readLong(buf);

    this.secondLong = BufferCodec.readLong(buf);

    if (buf.get() == 0)
    {
      this.endSignature = null;
    }
    else this.endSignature = AbstractSignedMessage.readMessage(buf);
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

    BufferCodec.putLong(this.firstLong, buf);

    BufferCodec.putLong(this.secondLong, buf);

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

    s = s + "\t\tlong1: " + this.firstLong + "\n";

    s = s + "\t\tlong2: " + this.secondLong + "\n";

    s = s + "\t\tzzzSignatureEndMarker: " + this.endSignature + "\n";

    return s;
  }
}
