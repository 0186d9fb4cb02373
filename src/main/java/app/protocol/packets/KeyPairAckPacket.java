/*
 * Carries no fields beyond the ProtocolMessage header and only signals completion. dispatch calls
 * onComplete on a CompletionCallback such as HashKeyPairPacket, and any other target causes a
 * ClassCastException.
 */
package app.protocol.packets;

import app.listcheck.CompletionCallback;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class KeyPairAckPacket extends ProtocolMessage {

  @Override public void dispatch(Object result) {
    ((CompletionCallback) result).onComplete();
  }

  /**
   * Type 7 is the case that PacketDecoder maps back to this class.
   */
  @Override public byte getType() {
    return 7;
  }

  // emptyconstructor since this protocolmessage is just a flag for the callbackinterfaces, carries
  // no information
  public KeyPairAckPacket() {
    super();
  }

  public KeyPairAckPacket(ByteBuffer buffer) {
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
