/*
 * Answer message with type id 45 holding one optional RootDescriptor. It is built either directly
 * from a descriptor, as SearchMessage.onGroup does, or from a buffer. dispatch hands the
 * descriptor to a GroupListener.
 */
package R;

import metadata.RootDescriptor;
import search.api.GroupListener;

import java.nio.ByteBuffer;

import message.ProtocolMessage;

public class SearchAnswerMessage extends ProtocolMessage {

	private RootDescriptor answer;

	public SearchAnswerMessage(RootDescriptor answer) {
		this.answer = answer;
	}

	@Override
	public void dispatch(Object listener) {
		((GroupListener) listener).onGroup(answer);
	}

	@Override
	public byte getType() {
		return 45;
	}

	// **************************************

	public SearchAnswerMessage(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;

		// answer: RootDescriptor

		if (buffer.get() == 0) {
			answer = null;
		}
		else {
			answer = RootDescriptor.readRoot(buffer);
		}
	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;

		// answer: RootDescriptor

		if (answer == null) {
			buffer.put((byte) 0);
		}
		else {
			buffer.put((byte) 1);
			answer.toBytes(buffer);
		}
	}

	// **************************************

	@Override
	public String toString() {
		String result = super.toString();
		result += "\t\tsearchanswer0: " + answer + "\n";
		return result;
	}
}
