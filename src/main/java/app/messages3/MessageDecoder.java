/*
 * Turns a buffer into the matching protocol message by reading its type code and calling that
 * message class's buffer constructor, which parses the rest. Codes 0–19 and 24–79 are handled
 * here; 20–23 and every other code fall through to MessageFactory.parse. decode is the instance
 * entry point for the protocol.codec interface and forwards to the static decodeMessage.
 */
package app.messages3;

import message.MessageFactory;
import protocol.codec.Message;
import wire.message.AsymmetricKeyMessage;
import wire.message.ElementKeysMessage;

public class MessageDecoder implements protocol.codec.MessageDecoder
{
	/**
	 * Instance form required by the protocol.codec.MessageDecoder interface; it keeps no state.
	 */
	public Message decode(java.nio.ByteBuffer buffer){return decodeMessage(buffer);}
	
	public static Message decodeMessage(java.nio.ByteBuffer buffer)
	{
		// Message.peekType supplies the type code; each constructor then parses the buffer itself,
		// and the two shown here start with super(buffer) for the base fields.
		switch(Message.peekType(buffer))
	    {
	      case 0: 	return new SignedLinksMessage(buffer);
	      case 1: 	return new ClearMessage(buffer);
	      case 2: 	return new ElementUpdateMessage(buffer);
	      // Code 3 must equal ApprovalMessage3.getType(), which returns 3; a class whose getType
	      // differs from its case here would be written with one code and decoded as another
	      // class.
	      case 3: 	return new ApprovalMessage3(buffer);
	      // Codes 4 and 5 map to classes from the wire.message package rather than this one.
	      case 4: 	return new ElementKeysMessage(buffer);
	      case 5: 	return new AsymmetricKeyMessage(buffer);
	      case 6: 	return new KeyPairIntMessage(buffer);
	      case 7: 	return new ByteContainerMessage(buffer);
	      case 8: 	return new ElementKeyPairMessage2(buffer);
	      case 9: 	return new ByteContainerMessage2(buffer);
	      case 10: 	return new ElementStampMessage(buffer);
	      case 11: 	return new ElementStampsMessage2(buffer);
	      case 12: 	return new SignedElementKeysMessage2(buffer);
	      case 13: 	return new StopMessage(buffer);
	      case 14: 	return new ElementKeyPairMessage(buffer);
	      case 15: 	return new CloseEventMessage(buffer);
	      case 16: 	return new EncryptedLinkBatch(buffer);
	      case 17: 	return new RefreshEventMessage(buffer);
	      case 18: 	return new ElementLinkPair(buffer);
	      case 19: 	return new ResetMessage(buffer);
	      // Codes 20 to 23 have no case and are left to the default branch.
	      case 24: 	return new SearchAffectMessage(buffer);
	      case 25: 	return new ApprovalRequest2(buffer);
	      case 26: 	return new NotificationMessage(buffer);
	      case 27: 	return new FlushMessage2(buffer);
	      // Code 28 matches ElementAccessMessage.getType().
	      case 28: 	return new ElementAccessMessage(buffer);
	      case 29: 	return new ApprovalRequest(buffer);
	      case 30: 	return new AccessProofMessage(buffer);
	      case 31: 	return new ResetMessage2(buffer);
	      case 32: 	return new SyncElementMessage(buffer);
	      case 33: 	return new ApprovalMessage(buffer);
	      case 34: 	return new SignedHashMessage(buffer);
	      case 35: 	return new ApprovalMessage2(buffer);
	      case 36: 	return new SignedElementMessage2(buffer);
	      case 37: 	return new ClearCacheMessage(buffer);
	      case 38: 	return new SignedElementMessage(buffer);
	      case 39: 	return new MarkerMessage(buffer);
	      case 40: 	return new EncryptedLinksMessage(buffer);
	      case 41: 	return new RunMessage(buffer);
	      case 42: 	return new SignedLinkMessage(buffer);
	      case 43: 	return new UpdateEventMessage(buffer);
	      case 44: 	return new SignedElementKeysMessage(buffer);
	      case 45: 	return new ApprovalConfirm(buffer);
	      case 46: 	return new LinkArrayMessage(buffer);
	      case 47: 	return new ApprovalRevoke2(buffer);
	      case 48: 	return new MembershipMessage(buffer);
	      case 49: 	return new RefreshMessage(buffer);
	      case 50: 	return new PostedItemBatch(buffer);
	      case 51: 	return new CloseMessage(buffer);
	      case 52: 	return new CommitFootprintMessage(buffer);
	      case 53: 	return new ApprovalNotice(buffer);
	      case 54: 	return new SearchAffectMessage2(buffer);
	      case 55: 	return new ApprovalSubmit(buffer);
	      case 56: 	return new SynchronizableMessage(buffer);
	      case 57: 	return new ApprovalReplyMessage(buffer);
	      case 58: 	return new ExtendedFootprintMessage(buffer);
	      case 59: 	return new ResetSessionMessage(buffer);
	      case 60: 	return new CommitRequest(buffer);
	      case 61: 	return new ApprovalRequestMessage(buffer);
	      case 62: 	return new SynchronizableIdsMessage(buffer);
	      case 63: 	return new ApprovalRevoke(buffer);
	      case 64: 	return new ElementKeyMessage(buffer);
	      case 65: 	return new IntValueMessage(buffer);
	      case 66: 	return new LinkListMessage(buffer);
	      case 67: 	return new ApprovalNotifyMessage(buffer);
	      case 68: 	return new FlagMessage(buffer);
	      case 69: 	return new SimpleMessage(buffer);
	      case 70: 	return new ElementKeyMessage2(buffer);
	      case 71: 	return new FlushMessage(buffer);
	      case 72: 	return new ItemStatisticsMessage(buffer);
	      case 73: 	return new ClearStatsMessage(buffer);
	      case 74: 	return new IndexedElementReference(buffer);
	      case 75: 	return new IntMessage(buffer);
	      case 76: 	return new TransactionRequest(buffer);
	      case 77: 	return new ApprovalGrant(buffer);
	      case 78: 	return new PostedItemsMessage(buffer);
	      case 79: 	return new ElementStampsMessage(buffer);
	      // Any code not listed, including negative ones, goes to MessageFactory.parse; a new type
	      // needs an unused code here, since a duplicate case label does not compile.
	      default: return MessageFactory.parse(buffer);
	    }
	}
}
