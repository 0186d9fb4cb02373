/*
 * Wraps a single KeyOffsetList that dispatch forwards to a handler.QuotaAdjustmentsSetter;
 * MessageFactory routes type 15 here, and the list is encoded behind one presence byte.
 */
package messages5;

import app.upload.KeyOffsetList;
import message.ProtocolMessage;
import com.lanladex.common.persistence.serialization.ObjectSerializer;

import java.nio.ByteBuffer;

public class QuotaMessage extends ProtocolMessage
{
  private KeyOffsetList quotaAdjustments;

  public QuotaMessage(KeyOffsetList quotaAdjustments)
  {
    this.quotaAdjustments = quotaAdjustments;
  }

  /**
   * The target must implement QuotaAdjustmentsSetter; a null list is forwarded as null.
   */
  public void dispatch(Object _initializable) {
    ((handler.QuotaAdjustmentsSetter)_initializable).setQuotaAdjustments(this.quotaAdjustments);
  }

  public byte getType()
  {
    return 15;
  }

  public QuotaMessage(ByteBuffer buf)
  {
    super(buf);
    assert (buf != null);

    // Decoding goes through the shared serialization manager and a cast, while encoding calls the
    // list's own toBytes.
    if (buf.get() == 0)
    {
      this.quotaAdjustments = null;
    }
    else this.quotaAdjustments = ((KeyOffsetList)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buf));
  }

  public void toBytes(ByteBuffer buf)
  {
    super.toBytes(buf);
    assert (buf != null);

    if (this.quotaAdjustments == null)
    {
      buf.put((byte)0);
    }
    else {
      buf.put((byte)1);
      this.quotaAdjustments.toBytes(buf);
    }
  }

  public String toString()
  {
    String s = super.toString();

    s = s + "\t\tquotaadjustments0: " + this.quotaAdjustments + "\n";

    return s;
  }
}
