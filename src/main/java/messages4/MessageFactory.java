/*
 * Turns a buffer into the matching message object. It reads the message type with Message.peekType
 * and switches on it, and each case hands the same buffer to that class's buffer constructor,
 * which reads the message's fields. Any type not listed, including 16 and 17, goes to
 * message.MessageFactory.parse. decode only delegates to createMessage.
 */
package messages4;

import protocol.codec.Message;
import protocol.codec.MessageDecoder;

import java.nio.ByteBuffer;

/**
 * Factory reading Messages from a buffer
 */
public class MessageFactory implements MessageDecoder {
  @Override
  public protocol.codec.Message decode(ByteBuffer buffer)  {
    return createMessage(buffer);
  }
  
  /**
   * @param buffer the buffer to read from
   * @return the instance of the specific message identified by the type read from the buffer; unknown types are
   *         handed to {@link message.MessageFactory}
   */
  public static Message createMessage(ByteBuffer buffer) {
    // Each constructor below reads its fields in the order that class's toBytes writes them. A
    // change on either side must be mirrored, or every later read in the buffer is shifted.
    final int type = Message.peekType(buffer);
    switch (type) {
      case 2:
        return new HashKeyMessage(buffer);
      case 3:
        return new BooleanMessage(buffer);
      case 4:
        return new HashKeyMessage2(buffer);
      case 5:
        return new ByteArrayMessage(buffer);
      case 6:
        return new HashedElementMessage(buffer);
      case 7:
        return new ResetMessage(buffer);
      case 8:
        return new SignedJobMessage(buffer);
      case 9:
        return new ShutdownMessage(buffer);
      case 10:
        return new HashedPayloadMessage(buffer);
      case 11:
        return new CloseMessage(buffer);

      case 12:
        return new KeyListMessage(buffer);
      case 13:
        return new QuotaMessage(buffer);
      case 14:
        return new SignedMessage2(buffer);
      case 15:
        return new PlainMessage(buffer);

      // No case handles 16 or 17, so those values fall through to the default branch.
      case 18:
        return new SignedKeyHashMessage(buffer);
      case 19:
        return new QuotaAdjustmentMessage(buffer);
      case 20:
        return new SignedMessage(buffer);

      case 21:
        return new MachineUploadsMessage(buffer);
      case 22:
        return new ByteArrayHashKeyMessage(buffer);
      case 23:
        return new ContentAckMessage(buffer);
        
      case 24:
        return new LazyLoadingMessage(buffer);
      case 25:
        return new PlainMessageB(buffer);
      case 26:
        return new ChunkDescriptorMessage(buffer);
      case 27:
        return new BooleanFlagMessage(buffer);
      case 28:
        return new HashKeyListMessage(buffer);
      case 29:
        return new QuotaAdjustmentMessage2(buffer);
      case 30:
        return new SignedHashMessage(buffer);
      case 31:
        return new MachineUploadsAddMessage(buffer);
      
      case 32:
        return new SignedNotifyMessage(buffer);
      case 33:
        return new MachineUploadsRemoveMessage(buffer);
      case 34:
        return new SignedHashKeyPairMessage(buffer);
      case 35:
        return new UsageQuantumListMessage(buffer);

      case 36:
        return new SignedIntMessage(buffer);
      case 37:
        return new UsageQuantumListResponse(buffer);
      case 38:
        return new SignedHashKeyKeyMessage(buffer);
      // FlushMessage has no fields of its own to read, so its constructor reads nothing past its
      // super constructor.
      case 39:
        return new FlushMessage(buffer);
      // Values below 2, 16, 17 and anything above 39 all arrive here. The buffer is passed on as
      // it stands.
      default:
        return message.MessageFactory.parse(buffer);
    }
  }
}
