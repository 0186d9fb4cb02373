/*
 * Turns a buffer into a Message by switching on its type byte. It builds one of the packet classes
 * here for types 2 through 7 and passes anything else to MessageFactory.parse.
 */
package app.protocol.packets;

import message.MessageFactory;
import protocol.codec.Message;
import protocol.codec.MessageDecoder;

import java.nio.ByteBuffer;

public class PacketDecoder implements MessageDecoder {

  @Override
  public Message decode(ByteBuffer buffer) {
    return decodeMessage(buffer);
  }

  // picks the packet class by its type byte, unknown types go to the common factory
  public static Message decodeMessage(ByteBuffer buffer) {

    switch (Message.peekType(buffer)) {

      // Each case label equals the getType value of the class it builds, so changing a getType
      // needs the matching case changed here.
      case 2:
        return new HashKeyShortsPacket(buffer);
      case 3:
        return new FragmentResetPacket(buffer);
      case 4:
        return new FragmentTuplePacket(buffer);
      case 5:
        return new FragmentAckPacket(buffer);
      case 6:
        return new HashKeyPairPacket(buffer);
      case 7:
        return new KeyPairAckPacket(buffer);
      default:
        return MessageFactory.parse(buffer);
    }
  }

}
