package protocol;

import com.lanladex.common.domain.ElementKey;

import java.nio.ByteBuffer;

import message.ReplyMessage;

/**
 * Asks for at most <code>limit</code> scored items of a folder. Answered by {@link ScoresReply}.
 */
public class GetScoresRequest extends ReplyMessage
{
	static final byte TYPE = 2;

	private ElementKey folder;
	private int limit;

	public GetScoresRequest(ElementKey folder, int limit)
	{
		this.folder = folder;
		this.limit = limit;
	}

	public GetScoresRequest(ByteBuffer buffer)
	{
		super(buffer);
		folder = ElementKey.createFromData(buffer);
		limit = buffer.getInt();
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
		folder.toBytes(buffer);
		buffer.putInt(limit);
	}
}
