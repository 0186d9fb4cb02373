/*
 * Maps a message's leading type byte to the class that decodes it, either as a MessageDecoder
 * instance or through the static decodeMessage. Each getType shown in this package returns the
 * number this switch routes to its class, e.g. 4 for HashKeyMessage and 45 for BooleanMessage, so
 * encoding and decoding agree. Numbers with no case, such as 18, 19, 22, 23, 26, 27, 38 and 39,
 * and any negative byte, drop through to the shared factory.
 */
package messages5;

import protocol.codec.Message;
import protocol.codec.MessageDecoder;

import java.nio.ByteBuffer;

public class MessageFactory implements MessageDecoder
{
  public Message decode(ByteBuffer b)
  {
    // The instance form lets this decoder be passed where a MessageDecoder is expected; it adds
    // nothing to decodeMessage.
    return decodeMessage(b);
  }

  /**
   * Returns whatever the chosen constructor builds and catches nothing, so an exception from a
   * malformed body propagates to the caller.
   */
  public static Message decodeMessage(ByteBuffer b) {
    // Only the type value is used here; the chosen constructor gets the same buffer and begins
    // with its own super(buf) call.
    byte msgType = Message.peekType(b);
    // A class that adds a new getType value needs a case here too, or its bytes go to the shared
    // factory.
    switch (msgType) {
    case 0:
      return new HashKeyMessage3(b);
    case 1:
      return new FragmentMessage(b);
    case 2:
      return new SignedDescriptorMessage(b);
    case 3:
      return new FragmentArrayPublishMessage(b);
    case 4:
      return new HashKeyMessage(b);
    case 5:
      return new FragmentArrayEventMessage(b);
    case 6:
      return new JobOwnerHashMessage(b);
    case 7:
      return new ResetMessage(b);
    case 8:
      return new ElementKeyListMessage(b);
    case 9:
      return new EmptyMessage(b);
    case 10:
      return new FileOwnerMessage(b);
    case 11:
      return new FragmentArrayMessage(b);
    case 12:
      return new FileOwnersMessage(b);
    case 13:
      return new NoPayloadMessage(b);
    case 14:
      return new SignedKeyListMessage(b);
    case 15:
      return new QuotaMessage(b);
    case 16:
      return new JobOwnerMessage(b);
    case 17:
      return new QuotaFragmentMessage(b);
    case 20:
      return new SignedJobMessage(b);
    case 21:
      return new QuotaAdjustmentsMessage(b);
    case 24:
      return new HashedFragmentMessage(b);
    case 25:
      return new FragmentArrayStoreMessage(b);
    case 28:
      return new SignatureRangeMessage(b);
    case 29:
      return new MachineUploadsMessage(b);
    case 30:
      return new HashKeyFlagRequestMessage(b);
    case 31:
      return new HashKeyFlagMessage(b);
    case 32:
      return new HashKeyFragmentFlagMessage(b);
    case 33:
      return new FragmentArrayFlagMessage(b);
    case 34:
      return new AddressHashMessage(b);
    case 35:
      return new UploadPermissionMessage(b);
    case 36:
      return new ReducedHashKeyMessage(b);
    case 37:
      return new UploadPermissionMessage2(b);
    case 40:
      return new HashKeyFragmentRangeMessage(b);
    case 41:
      return new FragmentStoreMessage(b);
    case 42:
      return new LongPairSignedMessage(b);
    case 43:
      return new EmptyMessage3(b);
    case 44:
      return new FragmentedDescriptorMessage(b);
    case 45:
      return new BooleanMessage(b);
    case 46:
      return new SignedKeysMessage(b);
    case 47:
      return new QuotaAdjustmentsMessage2(b);
    case 48:
      return new SignedHashMessage(b);
    case 49:
      return new MachineUploadsNotification(b);
    case 50:
      return new HashKeyMessage2(b);
    case 51:
      return new FragmentArrayRemovalMessage(b);
    case 52:
      return new HashKeyFragmentHolderMessage(b);
    case 53:
      return new FragmentArrayQueryMessage(b);
    case 54:
      return new SignatureOnlyMessage(b);
    case 55:
      return new MachineUploadsRequest(b);
    case 56:
      return new KeyListMessage(b);
    case 57:
      return new FragmentQueryMessage(b);
    case 58:
      return new ListUpdateMessage(b);
    case 59:
      return new FlagMessage(b);
    case 60:
      return new UsageQuantumListMessage(b);
    case 61:
      return new UsageQuantumsMessage(b);
    case 62:
      return new QuantumMessage(b);
    case 63:
      return new UsageQuantumMessage(b);
    case 64:
      return new KeyKeyMessage(b);
    case 65:
      // 65 is the highest code handled here; anything above it goes to the fallback below.
      return new EmptyMessage2(b);
    }
    // types not handled here are decoded by the shared message factory
    return message.MessageFactory.parse(b);
  }
}
