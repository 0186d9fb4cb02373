package app.protocol.packets;

import app.listcheck.FailureCallback;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

/**
 * protocolmessage that notifies a {@link FailureCallback}.
 */
public class FragmentAckPacket extends ProtocolMessage {

  /**
   * The target must be a FailureCallback; any other type makes the cast throw ClassCastException.
   */
  @Override public void dispatch(Object result) {
    ((FailureCallback) result).onFailure();
  }

  @Override public byte getType() {
    // Must stay 5 to match the PacketDecoder case that builds this class.
    return 5;
  }

  // emptyconstructor since this protocolmessage is just a flag for the callbackinterfaces, carries
  // no information
  public FragmentAckPacket(){
    super();
  }

  /**
   * Reads only the base message; no body bytes follow, matching toBytes.
   */
  public FragmentAckPacket(ByteBuffer buffer) {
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
