/*
 * Payload-free acknowledgement of type 23 that carries nothing beyond the ProtocolMessage part.
 * When dispatched, it calls onContentReady on a handler that must be a FileContentListener, or the
 * cast throws.
 */
package messages4;

import java.nio.ByteBuffer;
import com.lanladex.domain.content.remote.contentserver.FileContentListener;
import message.ProtocolMessage;

public class ContentAckMessage extends ProtocolMessage {

  public ContentAckMessage() {
  }

  public void dispatch(Object handler) {
    ((FileContentListener)handler).onContentReady();
  }

  public byte getType() {
    return 23;
  }

  public ContentAckMessage(ByteBuffer bb) {
    super(bb);
    assert (bb != null);
  }

  public void toBytes(ByteBuffer bb) {
    super.toBytes(bb);
    assert (bb != null);
  }

  public String toString() {
    return super.toString();
  }

}
