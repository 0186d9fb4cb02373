/*
 * Carries four element keys and a search-affect object between start and end signature markers as
 * a message of type 24. toBytes writes each field behind a presence byte after the base header,
 * and the ByteBuffer constructor reads them back in the same order. getResult partitions by the
 * first key, and onPeerAdded builds per-message state from a relation.
 */
package app.messages3;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import app.rpc.command.PeerAddCallback;
import app.messages2.SearchAffect;
import transaction3.IdentityRelationMessage;

import java.nio.ByteBuffer;

public class SearchAffectMessage
  extends BaseMessage
  implements PeerAddCallback
{
  private ElementKey elementKey1;
  private ElementKey elementKey2;
  private ElementKey elementKey3;
  private ElementKey elementKey4;
  private SearchAffect searchAffect;
  private AbstractSignedMessage signatureStart;
  private AbstractSignedMessage signatureEnd;
  /**
   * Built by onPeerAdded from the given relation; it is not part of the wire format, so a decoded
   * message starts with it null.
   */
  private ApprovalRequest2 handlerState;
  
  public byte getType()
  {
    return 24;
  }
  
  public void onPeerAdded(IdentityRelationMessage relation)
  {
    this.handlerState = new ApprovalRequest2(relation);
  }
  
  public PartitioningKey getResult()
  {
    // Only elementKey1 counts here; keys 2 to 4 do not change the partition.
    return new PartitioningKey(this.elementKey1);
  }
  
  public SearchAffectMessage(ByteBuffer buffer)
  {
    // The base class reads its header first, so the start marker follows directly after it.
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
      this.elementKey3 = null;
    } else {
      this.elementKey3 = ElementKey.createFromData(buffer);
    }
    if (buffer.get() == 0) {
      this.elementKey4 = null;
    } else {
      this.elementKey4 = ElementKey.createFromData(buffer);
    }
    if (buffer.get() == 0) {
      this.searchAffect = null;
    } else {
      // Decoded through the shared serialization manager and cast, so the bytes at this position
      // must hold a SearchAffect or a ClassCastException follows. It is written with its own
      // toBytes, whose output the manager must be able to read back.
      this.searchAffect = ((SearchAffect) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer));
    }
    if (buffer.get() == 0) {
      this.signatureEnd = null;
    } else {
      this.signatureEnd = AbstractSignedMessage.readMessage(buffer);
    }
  }
  
  /**
   * The field order here must match the ByteBuffer constructor exactly: start marker, the four
   * keys in numbered order, the search affect, then the end marker.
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
    // The keys carry no labels on the wire, so swapping two writes here would make the reader
    // assign them to the wrong fields.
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
    if (this.elementKey3 == null)
    {
      buffer.put((byte)0);
    }
    else
    {
      buffer.put((byte)1);
      this.elementKey3.toBytes(buffer);
    }
    if (this.elementKey4 == null)
    {
      buffer.put((byte)0);
    }
    else
    {
      buffer.put((byte)1);
      this.elementKey4.toBytes(buffer);
    }
    if (this.searchAffect == null)
    {
      buffer.put((byte)0);
    }
    else
    {
      buffer.put((byte)1);
      this.searchAffect.toBytes(buffer);
    }
    // The end marker goes last; the reader expects nothing after it for this message.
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
    str = str + "\t\telementkey3: " + this.elementKey3 + "\n";
    str = str + "\t\telementkey4: " + this.elementKey4 + "\n";
    // A null search affect prints as the text null.
    str = str + "\t\tsearchaffect5: " + this.searchAffect + "\n";
    str = str + "\t\tzzzSignatureEndMarker: " + this.signatureEnd + "\n";
    return str;
  }
}
