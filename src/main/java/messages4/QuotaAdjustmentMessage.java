/*
 * Message of type 19 carrying a KeyOffsetList and a boolean, which dispatch delivers to a
 * FileUpdateListener's onFileUpdated. The boolean is written first, then a presence byte and the
 * list. The buffer constructor reads them in that order and rebuilds the list through the shared
 * serialization manager.
 */
package messages4;

import app.upload.KeyOffsetList;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.content.remote.contentserver.FileUpdateListener;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class QuotaAdjustmentMessage extends ProtocolMessage {
  
  private KeyOffsetList quotaAdjustments;
  private boolean flag;

  public QuotaAdjustmentMessage(KeyOffsetList quotaAdjustments, boolean flag) {
    this.quotaAdjustments = quotaAdjustments;
    this.flag = flag;
  }

  public void dispatch(Object handler) {
    ((FileUpdateListener)handler).onFileUpdated(quotaAdjustments, flag);
  }

  public byte getType() {
    return 19;
  }

  public QuotaAdjustmentMessage(ByteBuffer bb) {
    super(bb);
    assert (bb != null);
    // Must stay first to match toBytes, which writes the flag before the list's presence byte.
    flag = BufferCodec.readBoolean(bb);
    if (bb.get() == 0) {
      quotaAdjustments = null;
    } else {
      // Decoded by the generic serialization manager and cast, so the encoded object must be a
      // KeyOffsetList or the cast throws.
      quotaAdjustments = (KeyOffsetList) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(bb);
    }
  }

  public void toBytes(ByteBuffer bb) {
    super.toBytes(bb);
    assert (bb != null);
    BufferCodec.putBoolean(flag, bb);
    if (quotaAdjustments == null) {
      bb.put((byte) 0);
    } else {
      bb.put((byte) 1);
      quotaAdjustments.toBytes(bb);
    }
  }

  public String toString() {
    String res = super.toString();
    res += "\t\tboolean1: " + this.flag + "\n";
    res += "\t\tquotaadjustments0: " + this.quotaAdjustments + "\n";
    return res;
  }

}
