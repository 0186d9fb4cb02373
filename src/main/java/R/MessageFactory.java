/*
 * Decodes a message from a ByteBuffer by peeking its type id and building the matching class,
 * which then reads the rest of its fields from the same buffer. The switch covers ids 0 to 49,
 * except 12 and 13, each with one concrete class; any other id leaves result null and is passed to
 * the general message.MessageFactory.parse. The instance method decode simply delegates to the
 * static decodeMessage, so both paths give the same result.
 */
package R;

import protocol.codec.Message;
import protocol.codec.MessageDecoder;

import java.nio.ByteBuffer;

public class MessageFactory implements MessageDecoder {
	@Override
	public Message decode(ByteBuffer bb) {
		// Delegating keeps a single mapping from type id to class for both the decoder interface
		// and static callers.
		return decodeMessage(bb);
	}

	// **************************************

	public static Message decodeMessage(ByteBuffer buffer) {
		Message result = null;

		// The type is read by Message.peekType before any constructor runs, and the chosen
		// constructor is handed the same buffer. For example, id 30 builds a BooleanArrayMessage
		// and id 44 builds a SearchMessage.
		switch (Message.peekType(buffer)) {
			// Each id here has to equal the getType value of the class it builds, or a message
			// would decode as the wrong class.
			case 0:
				result = new FlaggedKeyRequest(buffer);
			break;
			case 1:
				result = new MostPopularTagsAnswer(buffer);
			break;
			case 2:
				result = new ElementKeyCountsAnswer(buffer);
			break;
			case 3:
				result = new MostRecentAnswerMessage(buffer);
			break;
			case 4:
				result = new ElementKeyBooleansIntsMessage(buffer);
			break;
			case 5:
				result = new PearlsAnswer2(buffer);
			break;
			case 6:
				result = new StringArrayMessage(buffer);
			break;
			case 7:
				result = new RelatedTagsAnswer(buffer);
			break;
			case 8:
				result = new ElementDataMessage(buffer);
			break;
			case 9:
				result = new SearchAnswerMessage2(buffer);
			break;
			case 10:
				result = new ElementByteStringMessage(buffer);
			break;
			case 11:
				result = new SearchResultAnswer(buffer);
			break;
			// Ids 12 and 13 have no case, so they leave result null and go to the general factory
			// below.
			case 14:
				result = new StringKeyRequest(buffer);
			break;
			case 15:
				result = new SearchAnswer(buffer);
			break;
			case 16:
				result = new StringArrayKeyRequest(buffer);
			break;
			case 17:
				result = new SearchUsersByMessengerIdsAnswer(buffer);
			break;
			case 18:
				result = new ElementKeyIntStringsMessage(buffer);
			break;
			case 19:
				result = new SearchAnswer2(buffer);
			break;
			case 20:
				result = new ElementKeyIntTwoStringsMessage(buffer);
			break;
			case 21:
				result = new SearchAnswerNotifyMessage(buffer);
			break;
			case 22:
				result = new BooleanIntArrayMessage(buffer);
			break;
			case 23:
				result = new SpamAnswer(buffer);
			break;
			case 24:
				result = new ElementKeyIntsFlagsMessage(buffer);
			break;
			case 25:
				result = new TagsGeistAnswer(buffer);
			break;
			case 26:
				result = new FlaggedKeyAnswerRequest(buffer);
			break;
			case 27:
				result = new TagsAnswerMessage(buffer);
			break;
			case 28:
				result = new ElementKeyStatsAnswer(buffer);
			break;
			case 29:
				result = new TopScoreArchiveAnswer(buffer);
			break;
			case 30:
				result = new BooleanArrayMessage(buffer);
			break;
			case 31:
				result = new TopScoreArchivesListAnswer(buffer);
			break;
			case 32:
				result = new FlaggedKeyListRequest(buffer);
			break;
			case 33:
				result = new TopScoreAnswerMessage(buffer);
			break;
			case 34:
				result = new ElementKeyStringsMessage(buffer);
			break;
			case 35:
				result = new SearchUsersByEmailsAnswerMessage(buffer);
			break;
			case 36:
				result = new FlaggedElementKeyAnswer(buffer);
			break;
			case 37:
				result = new PearlsAnswer(buffer);
			break;
			case 38:
				result = new ElementKeyFlagsMessage(buffer);
			break;
			case 39:
				result = new TopScoreAnswer(buffer);
			break;
			case 40:
				result = new ElementFlagsPairMessage(buffer);
			break;
			case 41:
				result = new MostRecentAnswer(buffer);
			break;
			case 42:
				result = new ElementFlagsMessage(buffer);
			break;
			case 43:
				result = new MostPopularTagsAnswerMessage(buffer);
			break;
			case 44:
				result = new SearchMessage(buffer);
			break;
			case 45:
				result = new SearchAnswerMessage(buffer);
			break;
			case 46:
				result = new BooleanStringArrayMessage(buffer);
			break;
			case 47:
				result = new RelatedTagsAnswerMessage(buffer);
			break;
			case 48:
				result = new SignedLinkListMessage(buffer);
			break;
			case 49:
				// Case 49 is the highest id handled here.
				result = new EmptyMessage(buffer);
			break;
		}

		// types not handled here are left to the general factory
		if (result == null) {
			// Also reached for negative or out-of-range ids, since no case in the switch matches
			// them.
			result = message.MessageFactory.parse(buffer);
		}

		return result;
	}
}
