/*
 * Carries four nullable parts (start signature, HashKey, ListUpdate and end signature), each
 * encoded as a presence byte followed by its bytes when present. getResult partitions by the
 * HashKey. setUpdateRecord wraps a FragmentList in a FragmentArrayEventMessage held on the
 * instance. The field constructor builds a message for sending, and the buffer constructor
 * rebuilds one in the order toBytes writes.
 */
package messages5;

import lists.ListUpdate;
import fragments.FragmentList;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;

import java.nio.ByteBuffer;

public class HashKeyMessage extends BaseMessage implements handler.UpdateRecordSetter
{
  private HashKey hashKey;
  private ListUpdate listUpdate;
  private AbstractSignedMessage startSignature;
  private AbstractSignedMessage endSignature;
  /**
   * Filled only by setUpdateRecord and not part of the encoded form.
   */
  private FragmentArrayEventMessage updateRecord;

  public byte getType()
  {
    return 4;
  }

  public void setUpdateRecord(FragmentList record) {
    this.updateRecord = new FragmentArrayEventMessage(record);
  }

  public PartitioningKey getResult()
  {
    // A decoded message whose hashKey flag was 0 passes null to the PartitioningKey constructor.
    return new PartitioningKey(this.hashKey);
  }

  /**
   * Arguments are stored as given without checks; each null one is later written as a lone 0 byte.
   */
  public HashKeyMessage(AbstractSignedMessage startSignature, HashKey hashKey, ListUpdate listUpdate,
    AbstractSignedMessage endSignature)
  {
    this.startSignature = startSignature;
    this.hashKey = hashKey;
    this.listUpdate = listUpdate;
    this.endSignature = endSignature;
  }

  public HashKeyMessage(ByteBuffer buf)
  {
    super(buf);
    assert (buf != null);

    if (buf.get() == 0)
    {
      this.startSignature = null;
    }
    else this.startSignature = AbstractSignedMessage.readMessage(buf);

    if (buf.get() == 0)
    {
      this.hashKey = null;
    }
    else this.hashKey = HashKey.createFromData(buf);

    // ListUpdate.read consumes its own bytes, and the end-signature flag must start right after
    // them.
    if (buf.get() == 0)
    {
      this.listUpdate = null;
    }
    else this.listUpdate = ListUpdate.read(buf);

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

    if (this.hashKey == null)
    {
      buf.put((byte)0);
    }
    else {
      buf.put((byte)1);
      this.hashKey.toBytes(buf);
    }

    if (this.listUpdate == null)
    {
      buf.put((byte)0);
    }
    else {
      buf.put((byte)1);
      this.listUpdate.toBytes(buf);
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

    s = s + "\t\thashkey1: " + this.hashKey + "\n";

    s = s + "\t\tlistupdate2: " + this.listUpdate + "\n";

    s = s + "\t\tzzzSignatureEndMarker: " + this.endSignature + "\n";

    return s;
  }
}
