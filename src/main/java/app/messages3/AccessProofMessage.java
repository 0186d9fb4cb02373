/*
 * Carries a protocol message of type 30 holding two element keys, a cache entry, arrays of ints
 * and link entries, an action and an access proof, wrapped in two pairs of signature markers, and
 * converts it to and from a ByteBuffer. The argument constructor builds it for sending and toBytes
 * writes it after the base header, while the ByteBuffer constructor reads it back in the same
 * order, so those two must always change together. Nullable fields sit behind a presence byte,
 * arrays add a length, and readCount bounds that length before any array is allocated. getResult
 * partitions by the first element key.
 */
package app.messages3;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.notifications.data.Action;
import app.cache3.CacheEntry;
import app.element3.LinkEntry;
import app.protocol.SignedMessage;
import app.rpc.command.ReleaseCallback;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Doubly signed message: head and tail markers wrap the start and end markers, which in turn wrap
 * the body. The wire order differs from the field order here: head, start, accessProof, action,
 * elementKey1, elementKey2, ints, links, synchronizableId, end, tail.
 */
public class AccessProofMessage
  extends BaseMessage
  implements ReleaseCallback
{
  /**
   * Only this key feeds getResult; elementKey2 is carried but does not affect partitioning.
   */
  private ElementKey elementKey1;
  private ElementKey elementKey2;
  private CacheEntry synchronizableId;
  /**
   * Both arrays are kept as the caller passed them, so changes the caller makes before toBytes are
   * what gets written.
   */
  private LinkEntry[] singleEncryptedLinks;
  private int[] ints;
  private Action action;
  private SignedMessage accessProof;
  private AbstractSignedMessage signatureStart;
  private AbstractSignedMessage signatureEnd;
  private AbstractSignedMessage headSignature;
  private AbstractSignedMessage tailSignature;
  /**
   * Set only by onReleased and read by neither toBytes nor the ByteBuffer constructor, so it never
   * travels on the wire and a decoded message starts with it null.
   */
  private ResetMessage2 queryState;
  
  /**
   * Both signature arguments must be non-null because each is cloned at once; every other argument
   * may be null and is then written as a single 0 byte.
   */
  public AccessProofMessage(ElementKey elementKey1, ElementKey elementKey2, CacheEntry synchronizableId, LinkEntry[] singleEncryptedLinks, int[] ints, Action action, SignedMessage accessProof, AbstractSignedMessage signature, AbstractSignedMessage outerSignature)
  {
    this.elementKey1 = elementKey1;
    this.elementKey2 = elementKey2;
    this.synchronizableId = synchronizableId;
    this.singleEncryptedLinks = singleEncryptedLinks;
    this.ints = ints;
    this.action = action;
    this.accessProof = accessProof;
    // each pair of start and end markers shares one copy of its signature
    this.signatureStart = signature.clone();
    this.signatureEnd = this.signatureStart;
    // The outer pair gets its own clone, so head and tail share one object with each other but not
    // with the start and end markers.
    this.headSignature = outerSignature.clone();
    this.tailSignature = this.headSignature;
  }
  
  public byte getType()
  {
    return 30;
  }
  
  public void onReleased()
  {
    this.queryState = new ResetMessage2();
  }
  
  public PartitioningKey getResult()
  {
    return new PartitioningKey(this.elementKey1);
  }
  
  public AccessProofMessage(ByteBuffer buffer)
  {
    // The base class consumes its header first, so the fields below start right after it.
    super(buffer);
    assert (buffer != null);
    // each nullable field is preceded by a presence byte, 0 meaning null
    if (buffer.get() == 0) {
      this.headSignature = null;
    } else {
      this.headSignature = AbstractSignedMessage.readMessage(buffer);
    }
    if (buffer.get() == 0) {
      this.signatureStart = null;
    } else {
      this.signatureStart = AbstractSignedMessage.readMessage(buffer);
    }
    if (buffer.get() == 0) {
      this.accessProof = null;
    } else {
      // Decoded through the shared serialization manager and then cast, so an object of another
      // type at this position throws ClassCastException.
      this.accessProof = ((SignedMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer));
    }
    if (buffer.get() == 0) {
      this.action = null;
    } else {
      this.action = Action.fromBytes(buffer);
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
    // An array is a presence byte, then a length checked by readCount, then that many elements;
    // for example 1, a length of 2 and two int values decode to a two-element array.
    if (buffer.get() != 0)
    {
      int count = readCount(buffer);
      this.ints = new int[count];
      for (int j = 0; j < count; j++)
      {
        this.ints[j] = BufferCodec.readIntValue(buffer);
      }
    }
    else
    {
      this.ints = null;
    }
    if (buffer.get() != 0)
    {
      int count = readCount(buffer);
      this.singleEncryptedLinks = new LinkEntry[count];
      for (int j = 0; j < count; j++)
      {
        this.singleEncryptedLinks[j] = LinkEntry.read(buffer);
      }
    }
    else
    {
      this.singleEncryptedLinks = null;
    }
    if (buffer.get() == 0) {
      this.synchronizableId = null;
    } else {
      this.synchronizableId = CacheEntry.fromBuffer(buffer);
    }
    // Unlike the argument constructor, decoding reads the end and tail markers as their own
    // objects, so after a round trip signatureEnd is no longer the same instance as
    // signatureStart.
    if (buffer.get() == 0) {
      this.signatureEnd = null;
    } else {
      this.signatureEnd = AbstractSignedMessage.readMessage(buffer);
    }
    if (buffer.get() == 0) {
      this.tailSignature = null;
    } else {
      this.tailSignature = AbstractSignedMessage.readMessage(buffer);
    }
  }
  
  /**
   * Serves both array lengths: a negative length, or one above the bytes left such as 1000 with 12
   * remaining, throws BufferUnderflowException before any array is allocated.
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
  
  /**
   * Mirrors the ByteBuffer constructor field by field, so adding, removing or reordering a field
   * here needs the same change there. Present values are flagged with 1, although the reader
   * accepts any nonzero byte.
   */
  public void toBytes(ByteBuffer buffer)
  {
    super.toBytes(buffer);
    assert (buffer != null);
    if (this.headSignature == null)
    {
      buffer.put((byte)0);
    }
    else
    {
      buffer.put((byte)1);
      this.headSignature.toBytes(buffer);
    }
    if (this.signatureStart == null)
    {
      buffer.put((byte)0);
    }
    else
    {
      buffer.put((byte)1);
      this.signatureStart.toBytes(buffer);
    }
    if (this.accessProof == null)
    {
      buffer.put((byte)0);
    }
    else
    {
      buffer.put((byte)1);
      this.accessProof.toBytes(buffer);
    }
    if (this.action == null)
    {
      buffer.put((byte)0);
    }
    else
    {
      buffer.put((byte)1);
      this.action.toBytes(buffer);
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
    // A null array writes only a 0 byte, while an empty array writes 1 and then a length of 0, so
    // the reader restores null and empty as different values.
    if (this.ints != null)
    {
      buffer.put((byte)1);
      // This length is what readCount reads back through readCompactInt.
      BufferCodec.putVarInt(this.ints.length, buffer);
      int[] values;
      int k = (values = this.ints).length;
      for (int j = 0; j < k; j++)
      {
        int i = values[j];
        // Each value is written with putInt, which pairs with readIntValue in the reader.
        BufferCodec.putInt(i, buffer);
      }
    }
    else
    {
      buffer.put((byte)0);
    }
    if (this.singleEncryptedLinks != null)
    {
      buffer.put((byte)1);
      BufferCodec.putVarInt(this.singleEncryptedLinks.length, buffer);
      LinkEntry[] links;
      int k = (links = this.singleEncryptedLinks).length;
      for (int j = 0; j < k; j++)
      {
        LinkEntry link = links[j];
        link.toBytes(buffer);
      }
    }
    else
    {
      buffer.put((byte)0);
    }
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
    if (this.tailSignature == null)
    {
      buffer.put((byte)0);
    }
    else
    {
      buffer.put((byte)1);
      this.tailSignature.toBytes(buffer);
    }
  }
  
  public String toString()
  {
    // A null field prints as the text null, but a null array is left out of the text entirely.
    String str = super.toString();
    // The head and tail labels differ from the start and end labels only by one extra letter.
    str = str + "\t\taaaaSignatureStartMarker: " + this.headSignature + "\n";
    str = str + "\t\taaaSignatureStartMarker: " + this.signatureStart + "\n";
    str = str + "\t\taccessproof7: " + this.accessProof + "\n";
    str = str + "\t\taction6: " + this.action + "\n";
    str = str + "\t\telementkey1: " + this.elementKey1 + "\n";
    str = str + "\t\telementkey2: " + this.elementKey2 + "\n";
    if (this.ints != null)
    {
      str = str + "\t\tint[" + this.ints.length + "]:\n";
      int[] values;
      int k = (values = this.ints).length;
      for (int j = 0; j < k; j++)
      {
        int i = values[j];
        str = str + "\t\t\tvar4: " + i + "\n";
      }
    }
    if (this.singleEncryptedLinks != null)
    {
      str = str + "\t\tSingleEncryptedLink[" + this.singleEncryptedLinks.length + "]:\n";
      LinkEntry[] links;
      int k = (links = this.singleEncryptedLinks).length;
      for (int j = 0; j < k; j++)
      {
        LinkEntry link = links[j];
        str = str + "\t\t\tvar5: " + link + "\n";
      }
    }
    str = str + "\t\tsynchronizableid3: " + this.synchronizableId + "\n";
    str = str + "\t\tzzzSignatureEndMarker: " + this.signatureEnd + "\n";
    str = str + "\t\tzzzzSignatureEndMarker: " + this.tailSignature + "\n";
    return str;
  }
}
