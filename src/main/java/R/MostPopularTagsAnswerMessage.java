/*
 * Answer message carrying one optional IndexNode, written as a presence byte followed by the
 * node's own encoding. Dispatch hands the node, which may be null, to a SizeListener.
 */
package R;

import message.ProtocolMessage;
import storage.index.IndexNode;
import search.api.SizeListener;

import java.nio.ByteBuffer;

public class MostPopularTagsAnswerMessage extends ProtocolMessage {

	/**
	 * The listener must be a SizeListener, or the cast throws ClassCastException; a node absent on
	 * the wire is delivered as null.
	 */
	@Override
	public void dispatch(Object listener) {
		((SizeListener) listener).onSize(mostPopularTags);
	}

	@Override
	public byte getType() {
		return 43;
	}

	public MostPopularTagsAnswerMessage(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;
		// Any nonzero marker makes IndexNode.readFrom decode the node; toBytes always writes 1.
		if (buffer.get() == 0)
			mostPopularTags = null;
		else
			mostPopularTags = IndexNode.readFrom(buffer);
	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;
		if (mostPopularTags == null)
			buffer.put((byte) 0);
		else {
			buffer.put((byte) 1);
			mostPopularTags.toBytes(buffer);
		}
	}

	@Override
	public String toString() {
		String result = super.toString();
		result = result + "\t\tmostpopulartagsanswer0: " + mostPopularTags + "\n";
		return result;
	}

	public MostPopularTagsAnswerMessage(IndexNode mostPopularTags) {
		this.mostPopularTags = mostPopularTags;
	}

	private IndexNode mostPopularTags;

}
