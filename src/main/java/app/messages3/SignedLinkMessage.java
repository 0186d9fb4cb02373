/*
 * Carries an element key, an int, two link entries and a cache entry between start and end
 * signature markers as a message of type 42. The argument constructor builds it for sending,
 * toBytes writes it after the base header, and the ByteBuffer constructor reads it back in the
 * same order. getResult partitions by the element key alone. Unlike the other fields, int5 is
 * always present and has no presence byte.
 */
package app.messages3;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;
import app.cache3.CacheEntry;
import app.element3.LinkEntry;
import app.rpc.command.ElementCallback;

import java.nio.ByteBuffer;

public class SignedLinkMessage
  extends BaseMessage
  implements ElementCallback
{
  private ElementKey elementKey;
  private CacheEntry synchronizableId;
  private LinkEntry singleEncryptedLink3;
  private LinkEntry singleEncryptedLink4;
  private int int5;
  private AbstractSignedMessage signatureStart;
  private AbstractSignedMessage signatureEnd;
  /**
   * Set only by onUpdated and never serialized, so a decoded message starts with it null.
   */
  private UpdateEventMessage linkState;
  
  /**
   * signature must be non-null because it is cloned at once; every other object argument may be
   * null and is then written as a single 0 byte.
   */
  public SignedLinkMessage(ElementKey elementKey, CacheEntry synchronizableId, LinkEntry singleEncryptedLink3, LinkEntry singleEncryptedLink4, int int5, AbstractSignedMessage signature)
  {
    this.elementKey = elementKey;
    this.synchronizableId = synchronizableId;
    this.singleEncryptedLink3 = singleEncryptedLink3;
    this.singleEncryptedLink4 = singleEncryptedLink4;
    this.int5 = int5;
    // start and end marker share one copy of the signature
    this.signatureStart = signature.clone();
    this.signatureEnd = this.signatureStart;
  }
  
  public byte getType()
  {
    return 42;
  }
  
  public void onUpdated()
  {
    // Each call replaces the state object left by any earlier call.
    this.linkState = new UpdateEventMessage();
  }
  
  /**
   * Only elementKey decides the partitioning key; the other fields do not affect it.
   */
  public PartitioningKey getResult()
  {
    return new PartitioningKey(this.elementKey);
  }
  
  /**
   * Reads in wire order, which differs from the constructor's argument order: start marker,
   * element key, int5, link3, link4, cache entry, end marker.
   */
  public SignedLinkMessage(ByteBuffer buffer)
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
      this.elementKey = null;
    } else {
      this.elementKey = ElementKey.createFromData(buffer);
    }
    // int5 has no presence byte and is read unconditionally right after the element key; a message
    // with a null key therefore has a 0 byte followed directly by the int.
    this.int5 = BufferCodec.readIntValue(buffer);
    if (buffer.get() == 0) {
      this.singleEncryptedLink3 = null;
    } else {
      this.singleEncryptedLink3 = LinkEntry.read(buffer);
    }
    if (buffer.get() == 0) {
      this.singleEncryptedLink4 = null;
    } else {
      this.singleEncryptedLink4 = LinkEntry.read(buffer);
    }
    if (buffer.get() == 0) {
      this.synchronizableId = null;
    } else {
      this.synchronizableId = CacheEntry.fromBuffer(buffer);
    }
    // The end marker is decoded as an object of its own, so after a round trip it is no longer the
    // same instance as signatureStart.
    if (buffer.get() == 0) {
      this.signatureEnd = null;
    } else {
      this.signatureEnd = AbstractSignedMessage.readMessage(buffer);
    }
  }
  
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
    if (this.elementKey == null)
    {
      buffer.put((byte)0);
    }
    else
    {
      buffer.put((byte)1);
      this.elementKey.toBytes(buffer);
    }
    // Written without a flag byte to match the unconditional read; adding a flag here alone would
    // shift every later field for the reader.
    BufferCodec.putInt(this.int5, buffer);
    if (this.singleEncryptedLink3 == null)
    {
      buffer.put((byte)0);
    }
    else
    {
      buffer.put((byte)1);
      this.singleEncryptedLink3.toBytes(buffer);
    }
    if (this.singleEncryptedLink4 == null)
    {
      buffer.put((byte)0);
    }
    else
    {
      buffer.put((byte)1);
      this.singleEncryptedLink4.toBytes(buffer);
    }
    // The cache entry comes after both links on the wire, although it is the second constructor
    // argument.
    if (this.synchronizableId == null)
    {
      buffer.put((byte)0);
    }
    else
    {
      buffer.put((byte)1);
      this.synchronizableId.toBytes(buffer);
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
    str = str + "\t\telementkey1: " + this.elementKey + "\n";
    // int5 always prints a number, since a primitive field cannot be null.
    str = str + "\t\tint5: " + this.int5 + "\n";
    str = str + "\t\tsingleencryptedlink3: " + this.singleEncryptedLink3 + "\n";
    str = str + "\t\tsingleencryptedlink4: " + this.singleEncryptedLink4 + "\n";
    // The cache entry prints under the label synchronizableid2 even though it is written after
    // both links.
    str = str + "\t\tsynchronizableid2: " + this.synchronizableId + "\n";
    str = str + "\t\tzzzSignatureEndMarker: " + this.signatureEnd + "\n";
    return str;
  }
}
