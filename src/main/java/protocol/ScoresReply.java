package protocol;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.identity.services.score.ScoreRecipient;

import java.nio.ByteBuffer;

import message.ProtocolMessage;

/**
 * The answer to {@link GetScoresRequest}: the scored items and their revisions, pairwise.
 */
public class ScoresReply extends ProtocolMessage
{
	static final byte TYPE = 3;

	private ElementKey[] elements;
	private ElementKey[] revisions;

	public ScoresReply(ElementKey[] elements, ElementKey[] revisions)
	{
		this.elements = elements;
		this.revisions = revisions;
	}

	public ScoresReply(ByteBuffer buffer)
	{
		super(buffer);
		elements = readKeys(buffer);
		revisions = readKeys(buffer);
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
		writeKeys(elements, buffer);
		writeKeys(revisions, buffer);
	}

	@Override
	public void dispatch(Object listener)
	{
		((ScoreRecipient) listener).onScoresChanged(elements, revisions);
	}

	private static ElementKey[] readKeys(ByteBuffer buffer)
	{
		final ElementKey[] keys = new ElementKey[buffer.getInt()];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = ElementKey.createFromData(buffer);
		}
		return keys;
	}

	private static void writeKeys(ElementKey[] keys, ByteBuffer buffer)
	{
		buffer.putInt(keys.length);
		for (ElementKey key : keys) {
			key.toBytes(buffer);
		}
	}
}
