/*
 * Base for the reply packets here; both constructors and toBytes only delegate to ReplyMessage.
 */
package app.protocol.packets;

import message.ReplyMessage;

import java.nio.ByteBuffer;

public abstract class BasePacket extends ReplyMessage {

  public BasePacket() {
    super();
  }

  public BasePacket(ByteBuffer buffer) {
    super(buffer);
  }

  @Override public void toBytes(ByteBuffer buffer) {
    super.toBytes(buffer);
  }
}
