/*
 * Turns a received buffer into a concrete message object. It switches on the type code that
 * Message.peekType reports and calls the matching class's ByteBuffer constructor, which then reads
 * its fields from the same buffer. Codes not listed go to message.MessageFactory.parse. For the
 * message classes given here, each case label equals the value that class's getType returns, so
 * adding a message type means adding a case with that same code; otherwise its buffers reach the
 * fallback parser.
 */
package messages3;

import protocol.codec.Message;
import protocol.codec.MessageDecoder;

import java.nio.ByteBuffer;

/**
 * Adapts the static factory to the MessageDecoder interface so that an instance can be handed to
 * code expecting a decoder. It keeps no state of its own.
 */
public class MessageFactory implements MessageDecoder {
   public Message decode(ByteBuffer buffer) {
      return createMessage(buffer);
   }

   /**
    * Returns the result of exactly one constructor or of the fallback parser. A constructor that
    * meets a truncated or malformed body can throw, for example BufferUnderflowException from the
    * count checks in the array-carrying messages, and nothing here catches it, so it reaches the
    * caller unchanged.
    */
   public static Message createMessage(ByteBuffer buffer) {
      Message ret;
      // Labels are grouped by numeric value, not by message kind. Codes in the gaps, such as 2 to
      // 9, 12 to 15, 28 and 29, 80 and 81, 110 to 115, and anything above 123, all take the
      // default branch.
      switch(Message.peekType(buffer)) {
         case 0:
            ret = new InvitationKeyMessage(buffer);
            break;
         case 1:
            ret = new ElementKeyUserInfoMessage(buffer);
            break;
         case 10:
            ret = new StringKeyPairMessage(buffer);
            break;
         case 11:
            ret = new ElementKeyPairMessage(buffer);
            break;
         case 16:
            ret = new NodeIdMessage(buffer);
            break;
         case 17:
            ret = new FlushMessage(buffer);
            break;
         case 20:
            ret = new ByteArrayMessage(buffer);
            break;
         case 21:
            ret = new RefreshMessage(buffer);
            break;
         case 22:
            ret = new KeyTransferPrepMessage(buffer);
            break;
         case 23:
            ret = new KeyTransferMessage(buffer);
            break;
         // SignatureKeyMessage reads an element key placed between two optional signed-message
         // markers.
         case 24:
            ret = new SignatureKeyMessage(buffer);
            break;
         case 25:
            ret = new ClearMessage(buffer);
            break;
         case 26:
            ret = new GlobalPreferencesMessage(buffer);
            break;
         case 27:
            ret = new EmptyMessage(buffer);
            break;
         // Each label must equal the getType value of the class it builds: 30 here matches
         // ElementKeysMessage.getType, just as 97 below matches ElementKeysStatusMessage.
         case 30:
            ret = new ElementKeysMessage(buffer);
            break;
         case 31:
            ret = new ElementKeysMessage3(buffer);
            break;
         case 32:
            ret = new ElementKeyStringMessage3(buffer);
            break;
         case 33:
            ret = new StringMessage2(buffer);
            break;
         case 34:
            ret = new LabelSignatureMessage(buffer);
            break;
         case 35:
            ret = new EmptyNotifyMessage(buffer);
            break;
         case 40:
            ret = new ElementKeyStringMessage2(buffer);
            break;
         case 41:
            ret = new TriggerMessage(buffer);
            break;
         case 42:
            ret = new IntStringMessage(buffer);
            break;
         case 43:
            ret = new ShutdownMessage(buffer);
            break;
         case 44:
            ret = new MachineSignatureMessage(buffer);
            break;
         case 45:
            ret = new RegistrationMessage(buffer);
            break;
         case 46:
            ret = new ByteMessage(buffer);
            break;
         case 47:
            ret = new IdMessage(buffer);
            break;
         case 48:
            ret = new InvitationCodeMessage(buffer);
            break;
         case 49:
            // NoOpMessage reads nothing beyond what its superclass constructor reads, so this case
            // only selects the class.
            ret = new NoOpMessage(buffer);
            break;
         case 50:
            ret = new UserInfoMessage5(buffer);
            break;
         case 51:
            ret = new InvitationMessage(buffer);
            break;
         case 52:
            ret = new InvitationMessage2(buffer);
            break;
         case 53:
            ret = new IntInvitationMessage(buffer);
            break;
         case 54:
            ret = new InvitationMessage3(buffer);
            break;
         case 55:
            ret = new InvitationAcceptMessage(buffer);
            break;
         case 56:
            ret = new ElementKeyStringMessage(buffer);
            break;
         case 57:
            ret = new StringMessage3(buffer);
            break;
         case 58:
            ret = new FolderMessage(buffer);
            break;
         case 59:
            ret = new SubscriptionMessage(buffer);
            break;
         case 60:
            ret = new GroupInfoMessage(buffer);
            break;
         case 61:
            ret = new NoOpNotification(buffer);
            break;
         case 62:
            ret = new ElementKeyArrayRequestMessage(buffer);
            break;
         case 63:
            ret = new UserRelationsMessage(buffer);
            break;
         case 64:
            ret = new RelationSignatureMessage(buffer);
            break;
         case 65:
            ret = new RelationMessage2(buffer);
            break;
         case 66:
            ret = new ElementKeyListMessage(buffer);
            break;
         // UserInfoMessage reads five optional parts in a fixed order, three of them through the
         // shared ObjectSerializer.
         case 67:
            ret = new UserInfoMessage(buffer);
            break;
         case 70:
            ret = new SignatureNodeMessage(buffer);
            break;
         case 71:
            ret = new StateNotification(buffer);
            break;
         case 72:
            ret = new ElementKeyMessage(buffer);
            break;
         case 73:
            ret = new UserQuotaMessage(buffer);
            break;
         case 74:
            ret = new RelationListMessage(buffer);
            break;
         case 75:
            ret = new RelationArrayMessage(buffer);
            break;
         case 76:
            ret = new ContactInfoMessage2(buffer);
            break;
         case 77:
            ret = new ElementKeyArrayMessage(buffer);
            break;
         case 78:
            ret = new MachineIdMessage(buffer);
            break;
         // CertificateMessage reads one flag byte and, when that byte is nonzero, a
         // UserCertificate.
         case 79:
            ret = new CertificateMessage(buffer);
            break;
         case 82:
            ret = new KeyedRecordMessage(buffer);
            break;
         case 83:
            ret = new StringValueMessage(buffer);
            break;
         case 84:
            ret = new FilenameMessage(buffer);
            break;
         case 85:
            ret = new ElementKeyMessage2(buffer);
            break;
         case 86:
            ret = new ImportRequestMessage(buffer);
            break;
         case 87:
            ret = new ImportAnswerMessage(buffer);
            break;
         case 88:
            ret = new ContactInfoMessage(buffer);
            break;
         case 89:
            ret = new EmptyCallMessage(buffer);
            break;
         // SignedUserMessage reads two optional signed-message markers and nothing between them.
         case 90:
            ret = new SignedUserMessage(buffer);
            break;
         case 91:
            ret = new UserQuotaMessage2(buffer);
            break;
         case 92:
            ret = new GroupInfoMessage2(buffer);
            break;
         case 93:
            ret = new RelationEventMessage(buffer);
            break;
         case 94:
            ret = new RelationUpdateMessage(buffer);
            break;
         case 95:
            ret = new RelationMessage(buffer);
            break;
         case 96:
            ret = new ElementKeysMessage2(buffer);
            break;
         // ElementKeysStatusMessage can throw BufferUnderflowException from its count check, in
         // which case this method returns nothing.
         case 97:
            ret = new ElementKeysStatusMessage(buffer);
            break;
         case 98:
            ret = new AddressMessage(buffer);
            break;
         case 99:
            ret = new RunMessage(buffer);
            break;
         case 100:
            ret = new UserInfoMessage3(buffer);
            break;
         case 101:
            ret = new DetailsRequestMessage(buffer);
            break;
         case 102:
            ret = new ElementKeyStringsMessage(buffer);
            break;
         case 103:
            ret = new ResetMessage(buffer);
            break;
         case 106:
            ret = new ReferralCodeMessage(buffer);
            break;
         case 107:
            ret = new ReferralInfoMessage(buffer);
            break;
         case 108:
            ret = new UserInfoMessage4(buffer);
            break;
         case 109:
            ret = new ResetMessage2(buffer);
            break;
         // StringMessage reads one optional string through BufferCodec.readUtf16String.
         case 116:
            ret = new StringMessage(buffer);
            break;
         case 117:
            ret = new AbstractCodeMessage2(buffer);
            break;
         case 118:
            ret = new DualStringMessage(buffer);
            break;
         case 119:
            ret = new AbstractCodeMessage(buffer);
            break;
         case 120:
            ret = new UserInfoMessage2(buffer);
            break;
         case 121:
            ret = new CountryElementMessage(buffer);
            break;
         case 122:
            ret = new SignedMessage(buffer);
            break;
         case 123:
            ret = new UserQuotaMessage3(buffer);
            break;
         default:
            // types not handled here are parsed by the base message factory
            ret = message.MessageFactory.parse(buffer);
            break;
      }
      // ret is assigned on every path, since each case assigns before its break and the default
      // branch assigns too.
      return ret;
   }
}
