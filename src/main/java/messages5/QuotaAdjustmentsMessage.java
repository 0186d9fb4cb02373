/*
 * Carries a KeyOffsetList of quota adjustments and a FragmentList, and dispatch passes both to the
 * initHandler of a handler.HandlerInitializer. On the wire the fragment list comes first and the
 * adjustments second, each behind a presence byte, while the constructor takes them in the reverse
 * order.
 */
package messages5;

import app.upload.KeyOffsetList;
import fragments.FragmentList;
import message.ProtocolMessage;
import com.lanladex.common.persistence.serialization.ObjectSerializer;

import java.nio.ByteBuffer;

public class QuotaAdjustmentsMessage extends ProtocolMessage
{
  private KeyOffsetList quotaAdjustments;
  private FragmentList fragmentArray;

  public QuotaAdjustmentsMessage(KeyOffsetList quotaAdjustments, FragmentList fragmentArray)
  {
    this.quotaAdjustments = quotaAdjustments;
    this.fragmentArray = fragmentArray;
  }

  /**
   * Null fields are passed through to initHandler unchanged.
   */
  public void dispatch(Object _initializable) {
    ((handler.HandlerInitializer)_initializable).initHandler(this.quotaAdjustments, this.fragmentArray);
  }

  public byte getType()
  {
    return 21;
  }

  public QuotaAdjustmentsMessage(ByteBuffer buf)
  {
    super(buf);
    assert (buf != null);

    // The read order must stay fragmentArray then quotaAdjustments to match toBytes.
    if (buf.get() == 0)
    {
      this.fragmentArray = null;
    }
    else this.fragmentArray = FragmentList.read(buf);

    // The adjustments are decoded by the shared serialization manager and cast, so an object of
    // another type there throws ClassCastException.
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

    if (this.fragmentArray == null)
    {
      buf.put((byte)0);
    }
    else {
      buf.put((byte)1);
      this.fragmentArray.toBytes(buf);
    }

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

    s = s + "\t\tfragmentarray1: " + this.fragmentArray + "\n";

    s = s + "\t\tquotaadjustments0: " + this.quotaAdjustments + "\n";

    return s;
  }
}
