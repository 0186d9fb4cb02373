package app.protocol.packets;

import app.listcheck.ResultCallback;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

/**
 * protocolmessage that notifies a {@link ResultCallback}.
 */
public class FragmentResetPacket extends ProtocolMessage {

  /**
   * The target must be a ResultCallback, or the cast throws ClassCastException.
   */
  @Override public void dispatch(Object result) {
    ((ResultCallback) result).onResult();
  }

  @Override public byte getType() {
    // Must stay 3 to match the PacketDecoder case that builds this class.
    return 3;
  }

  // emptyconstructor since this protocolmessage is just a flag for the callbackinterfaces, carries
  // no information
  public FragmentResetPacket(){
    super();
  }
  public FragmentResetPacket(ByteBuffer buffer) {
    super(buffer);
    assert buffer != null;
  }

  @Override public void toBytes(ByteBuffer buffer) {
    super.toBytes(buffer);
    assert buffer != null;
  }

  @Override public String toString() {
    return super.toString();
  }
}
