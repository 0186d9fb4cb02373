package protocol;

import com.lanladex.domain.identity.services.score.ScoreSubmitListener;

import java.nio.ByteBuffer;

import message.ProtocolMessage;

/**
 * The answer to {@link SubmitScoresRequest}.
 */
public class ScoresSubmittedReply extends ProtocolMessage
{
	static final byte TYPE = 1;

	public ScoresSubmittedReply()
	{
	}

	public ScoresSubmittedReply(ByteBuffer buffer)
	{
		super(buffer);
	}

	@Override
	public byte getType()
	{
		return TYPE;
	}

	@Override
	public void dispatch(Object listener)
	{
		((ScoreSubmitListener) listener).onSubmitted();
	}
}
