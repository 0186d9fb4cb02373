/*
 * Message of type 13 carrying an optional KeyOffsetList, which dispatch passes to a
 * ContentUploadListener's onFileAdded. The list is written on its own behind a presence byte and
 * read back through the shared serialization manager.
 */
package messages4;

import app.upload.KeyOffsetList;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.domain.content.remote.contentserver.ContentUploadListener;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class QuotaMessage extends ProtocolMessage {
  
  private KeyOffsetList quotaAdjustments;

  public QuotaMessage(KeyOffsetList quotaAdjustments) {
    this.quotaAdjustments = quotaAdjustments;
  }
  
  /**
   * The handler must be a ContentUploadListener; a null list is passed on as null.
   */
  public void dispatch(Object handler) {
    ((ContentUploadListener)handler).onFileAdded(quotaAdjustments);
  }
  
  public byte getType() {
    return 13;
  }

  public QuotaMessage(ByteBuffer bb) {
    super(bb);
    assert (bb != null);
    if (bb.get() == 0) {
      quotaAdjustments = null;
    } else {
      quotaAdjustments = (KeyOffsetList) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(bb);
    }
  }

  public void toBytes(ByteBuffer bb) {
    super.toBytes(bb);
    assert (bb != null);
    if (quotaAdjustments == null) {
      bb.put((byte) 0);
    } else {
      bb.put((byte) 1);
      quotaAdjustments.toBytes(bb);
    }
  }

  public String toString() {
    String res = super.toString();
    res += "\t\tquotaadjustments0: " + this.quotaAdjustments + "\n";
    return res;
  }

}
