/*
 * Carries two element keys between start and end signature markers as a message of type 14. It is
 * built here only from a ByteBuffer, and toBytes writes it back after the base header in the same
 * order. Each field sits behind a presence byte, and getResult partitions by the first key.
 */
package app.messages3;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import app.rpc.command.AbortCallback;

import java.nio.ByteBuffer;

public class ElementKeyPairMessage
  extends BaseMessage
  implements AbortCallback
{
  private ElementKey elementKey1;
  private ElementKey elementKey2;
  private AbstractSignedMessage signatureStart;
  private AbstractSignedMessage signatureEnd;
  /**
   * Filled only by onAborted and never written by toBytes, so it does not survive serialization.
   */
  private CloseEventMessage extraState;
  
  public byte getType()
  {
    return 14;
  }
  
  public void onAborted()
  {
    this.extraState = new CloseEventMessage();
  }
  
  public PartitioningKey getResult()
  {
    // elementKey2 plays no part in the partitioning key.
    return new PartitioningKey(this.elementKey1);
  }
  
  public ElementKeyPairMessage(ByteBuffer buffer)
  {
    super(buffer);
    assert (buffer != null);
    // each nullable field is preceded by a presence byte, 0 meaning null
    if (buffer.get() == 0) {
      this.signatureStart = null;
    } else {
      this.signatureStart = AbstractSignedMessage.readMessage(buffer);
    }
    if (buffer.get() == 0) {
      this.elementKey1 = null;
    } else {
      this.elementKey1 = ElementKey.createFromData(buffer);
    }
    if (buffer.get() == 0) {
      this.elementKey2 = null;
    } else {
      this.elementKey2 = ElementKey.createFromData(buffer);
    }
    if (buffer.get() == 0) {
      this.signatureEnd = null;
    } else {
      // The end marker is decoded as an object of its own, independent of the start marker.
      this.signatureEnd = AbstractSignedMessage.readMessage(buffer);
    }
  }
  
  /**
   * Must write the fields in exactly the order the ByteBuffer constructor reads them, because a
   * mismatch shifts every later field.
   */
  public void toBytes(ByteBuffer buffer)
  {
    super.toBytes(buffer);
    assert (buffer != null);
    if (this.signatureStart == null)
    {
      buffer.put((byte)0);
    }
    else
    {
      buffer.put((byte)1);
      this.signatureStart.toBytes(buffer);
    }
    if (this.elementKey1 == null)
    {
      buffer.put((byte)0);
    }
    else
    {
      buffer.put((byte)1);
      this.elementKey1.toBytes(buffer);
    }
    if (this.elementKey2 == null)
    {
      buffer.put((byte)0);
    }
    else
    {
      buffer.put((byte)1);
      this.elementKey2.toBytes(buffer);
    }
    if (this.signatureEnd == null)
    {
      buffer.put((byte)0);
    }
    else
    {
      buffer.put((byte)1);
      this.signatureEnd.toBytes(buffer);
    }
  }
  
  public String toString()
  {
    String str = super.toString();
    str = str + "\t\taaaSignatureStartMarker: " + this.signatureStart + "\n";
    str = str + "\t\telementkey1: " + this.elementKey1 + "\n";
    str = str + "\t\telementkey2: " + this.elementKey2 + "\n";
    str = str + "\t\tzzzSignatureEndMarker: " + this.signatureEnd + "\n";
    return str;
  }
}
