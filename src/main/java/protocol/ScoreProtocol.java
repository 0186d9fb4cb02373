package protocol;

import java.nio.ByteBuffer;

import protocol.codec.Message;
import protocol.codec.MessageDecoder;

/**
 * The messages of the SCORING server: a request of type n is answered by the reply of type n + 1.
 */
public class ScoreProtocol implements MessageDecoder
{
	public Message decode(ByteBuffer b)
	{
		switch (Message.peekType(b)) {
		case SubmitScoresRequest.TYPE:
			return new SubmitScoresRequest(b);
		case ScoresSubmittedReply.TYPE:
			return new ScoresSubmittedReply(b);
		case GetScoresRequest.TYPE:
			return new GetScoresRequest(b);
		case ScoresReply.TYPE:
			return new ScoresReply(b);
		}
		return message.MessageFactory.parse(b);
	}
}
