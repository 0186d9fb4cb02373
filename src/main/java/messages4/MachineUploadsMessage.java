package messages4;

import app.protocol.messages3.UploadsMessage;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.domain.content.remote.contentserver.NodeRemovedListener;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

/**
 * Message wrapping an UploadsMessage object, delivered to a {@link NodeRemovedListener}.
 * <p>Message type: 21</p>
 */
public class MachineUploadsMessage extends ProtocolMessage {
  private UploadsMessage machineUploads;

  public MachineUploadsMessage(UploadsMessage machineUploads) {
    super();
    this.machineUploads = machineUploads;
  }

  /**
   * The listener must be a NodeRemovedListener, or the cast throws ClassCastException.
   */
  @Override
  public void dispatch(Object listener) {
    ((NodeRemovedListener)listener).onNodeRemoved(this.machineUploads);
  }

  @Override
  public byte getType() {
    // Type 21 must equal its case in MessageFactory.
    return 21;
  }

  /**
   * Creates a new message by unwrapping the
   * given buffer in the following order:
   * <ol>
   * <li>a byte indicating if the uploads value follows (a value other than zero indicates that the data follows
   * in the buffer:
   * <ol>
   * <li>{@link UploadsMessage}</li>
   * </ol>
   * </li>
   * </ol>
   * 
   * @param buffer the buffer to unwrap
   */
  public MachineUploadsMessage(ByteBuffer buffer) {
    super(buffer);
    assert buffer != null;
    if (buffer.get() == 0x00) {
      this.machineUploads = null;
    } else {
      // Decoding goes through the shared ObjectSerializer. The cast throws ClassCastException if
      // the decoded object is not an UploadsMessage.
      this.machineUploads = (UploadsMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
    }
  }

  /**
   * Wraps the message into the
   * given buffer in the following order:
   * <ol>
   * <li>a byte indicating if the uploads value follows (a value other than zero indicates that the data follows
   * in the buffer:
   * <ol>
   * <li>{@link UploadsMessage}</li>
   * </ol>
   * </li>
   * </ol>
   * 
   * @param buffer the buffer to wrap
   */
  @Override
  public void toBytes(ByteBuffer buffer) {
    super.toBytes(buffer);
    assert buffer != null;
    // Null writes only the zero flag. Otherwise 0x01 is followed by the object's own bytes.
    if (this.machineUploads == null) {
      buffer.put((byte) 0x00);
    } else {
      buffer.put((byte) 0x01);
      this.machineUploads.toBytes(buffer);
    }
  }

  @Override
  public String toString() {
    String str = super.toString();
    str += "\t\tmachineuploads0: " + this.machineUploads + "\n";
    return str;
  }
}
