/*
 * Answer message carrying one optional PublicHeaderBlock behind a presence byte. Dispatch hands
 * that block, possibly null, to an ElementRefListener through onElementRef.
 */
package R;

import app.publicdata.PublicHeaderBlock;
import message.ProtocolMessage;
import search.api.ElementRefListener;

import java.nio.ByteBuffer;

public class TopScoreAnswerMessage extends ProtocolMessage {

	/**
	 * The listener must be an ElementRefListener, or the cast throws ClassCastException; an absent
	 * block is delivered as null.
	 */
	@Override
	public void dispatch(Object listener) {
		((ElementRefListener) listener).onElementRef(topScore);
	}

	@Override
	public byte getType() {
		return 33;
	}

	public TopScoreAnswerMessage(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;
		// A zero marker leaves topScore null; any other value makes PublicHeaderBlock.readHeader
		// decode it.
		if (buffer.get() == 0)
			topScore = null;
		else
			topScore = PublicHeaderBlock.readHeader(buffer);
	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;
		if (topScore == null)
			buffer.put((byte) 0);
		else {
			buffer.put((byte) 1);
			topScore.toBytes(buffer);
		}
	}

	@Override
	public String toString() {
		String result = super.toString();
		result = result + "\t\ttopscoreanswer0: " + topScore + "\n";
		return result;
	}

	public TopScoreAnswerMessage(PublicHeaderBlock topScore) {
		this.topScore = topScore;
	}

	private PublicHeaderBlock topScore;

}
