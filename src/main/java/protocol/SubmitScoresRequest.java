package protocol;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.domain.identity.services.score.UserScores;

import java.nio.ByteBuffer;

import message.ReplyMessage;

/**
 * Submits a user's scores with the two signatures that authorize them. Answered by
 * {@link ScoresSubmittedReply}.
 */
public class SubmitScoresRequest extends ReplyMessage
{
	static final byte TYPE = 0;

	private UserScores scores;
	private AbstractSignedMessage signature;
	private AbstractSignedMessage localSignature;

	public SubmitScoresRequest(UserScores scores, AbstractSignedMessage signature, AbstractSignedMessage localSignature)
	{
		this.scores = scores;
		this.signature = signature;
		this.localSignature = localSignature;
	}

	public SubmitScoresRequest(ByteBuffer buffer)
	{
		super(buffer);
		scores = (UserScores) SerialObject.readObject(buffer);
		signature = buffer.get() == 0 ? null : AbstractSignedMessage.readMessage(buffer);
		localSignature = buffer.get() == 0 ? null : AbstractSignedMessage.readMessage(buffer);
	}

	@Override
	public byte getType()
	{
		return TYPE;
	}

	@Override
	public void toBytes(ByteBuffer buffer)
	{
		super.toBytes(buffer);
		scores.toBytes(buffer);
		writeOptional(signature, buffer);
		writeOptional(localSignature, buffer);
	}

	private static void writeOptional(AbstractSignedMessage signature, ByteBuffer buffer)
	{
		if (signature == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			signature.toBytes(buffer);
		}
	}
}
