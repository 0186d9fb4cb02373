/*
 * Carries an element key and a score entry between start and end signature markers as a message of
 * type 68, written by toBytes and read back by the ByteBuffer constructor. Each field is optional
 * and sits behind a presence byte.
 */
package app.messages3;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import app.element2.ScoreEntry;
import app.rpc.command.SyncCallback;

import java.nio.ByteBuffer;

public class FlagMessage
  extends BaseMessage
  implements SyncCallback
{
  private ElementKey elementKey;
  private ScoreEntry flag;
  private AbstractSignedMessage signatureStart;
  private AbstractSignedMessage signatureEnd;
  /**
   * Filled only by onSynced and never serialized, so a decoded message starts with it null.
   */
  private SimpleMessage detailState;
  
  public byte getType()
  {
    return 68;
  }
  
  public void onSynced()
  {
    // Each call replaces the state object left by any earlier call.
    this.detailState = new SimpleMessage();
  }
  
  /**
   * Only elementKey decides the partitioning key; flag does not.
   */
  public PartitioningKey getResult()
  {
    return new PartitioningKey(this.elementKey);
  }
  
  /**
   * After the base header the order is start marker, elementKey, flag, end marker. It must stay
   * identical to toBytes.
   */
  public FlagMessage(ByteBuffer buffer)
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
    if (buffer.get() == 0) {
      this.flag = null;
    } else {
      // The score entry is read by its own reader here and written by its own toBytes, so the two
      // must agree on its format.
      this.flag = ScoreEntry.read(buffer);
    }
    if (buffer.get() == 0) {
      this.signatureEnd = null;
    } else {
      this.signatureEnd = AbstractSignedMessage.readMessage(buffer);
    }
  }
  
  /**
   * Writes 1 before each present field and 0 for each null one; the reader treats any nonzero byte
   * as present.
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
    if (this.elementKey == null)
    {
      buffer.put((byte)0);
    }
    else
    {
      buffer.put((byte)1);
      this.elementKey.toBytes(buffer);
    }
    if (this.flag == null)
    {
      buffer.put((byte)0);
    }
    else
    {
      buffer.put((byte)1);
      this.flag.toBytes(buffer);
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
    // The key prints under the label elementkey1 even though the field is named elementKey.
    str = str + "\t\telementkey1: " + this.elementKey + "\n";
    str = str + "\t\tflag2: " + this.flag + "\n";
    str = str + "\t\tzzzSignatureEndMarker: " + this.signatureEnd + "\n";
    return str;
  }
}
