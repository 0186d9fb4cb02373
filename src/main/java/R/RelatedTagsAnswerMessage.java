/*
 * Answer message carrying one optional Bundle behind a presence byte. Dispatch passes that Bundle,
 * possibly null, to a TaggedListener through onTagged.
 */
package R;

import app.model.Bundle;
import message.ProtocolMessage;
import search.api.TaggedListener;

import java.nio.ByteBuffer;

public class RelatedTagsAnswerMessage extends ProtocolMessage {

	/**
	 * The listener must be a TaggedListener, or the cast throws ClassCastException; a Bundle
	 * absent on the wire is delivered as null.
	 */
	@Override
	public void dispatch(Object listener) {
		((TaggedListener) listener).onTagged(relatedTags);
	}

	@Override
	public byte getType() {
		return 47;
	}

	public RelatedTagsAnswerMessage(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;
		// A zero marker leaves relatedTags null; any other value makes Bundle.fromBytes read the
		// rest.
		if (buffer.get() == 0)
			relatedTags = null;
		else
			relatedTags = Bundle.fromBytes(buffer);
	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;
		if (relatedTags == null)
			buffer.put((byte) 0);
		else {
			buffer.put((byte) 1);
			relatedTags.toBytes(buffer);
		}
	}

	@Override
	public String toString() {
		String result = super.toString();
		result = result + "\t\trelatedtagsanswer0: " + relatedTags + "\n";
		return result;
	}

	public RelatedTagsAnswerMessage(Bundle relatedTags) {
		this.relatedTags = relatedTags;
	}

	private Bundle relatedTags;

}
