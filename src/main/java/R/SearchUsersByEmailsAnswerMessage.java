/*
 * Answer message carrying one optional NamedEntries behind a presence byte.
 * ElementKeyStringsMessage.onAclChange builds it, and dispatch hands the same NamedEntries back to
 * an AclChangeListener.
 */
package R;

import app.wire.NamedEntries;
import message.ProtocolMessage;
import search.api.AclChangeListener;

import java.nio.ByteBuffer;

public class SearchUsersByEmailsAnswerMessage extends ProtocolMessage {

	/**
	 * The listener must be an AclChangeListener, or the cast throws ClassCastException; a null
	 * answer is passed on as null.
	 */
	@Override
	public void dispatch(Object listener) {
		((AclChangeListener) listener).onAclChange(answer);
	}

	@Override
	public byte getType() {
		return 35;
	}

	public SearchUsersByEmailsAnswerMessage(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;
		// A zero marker leaves answer null; any other value makes NamedEntries.read decode it.
		if (buffer.get() == 0)
			answer = null;
		else
			answer = NamedEntries.read(buffer);
	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;
		if (answer == null)
			buffer.put((byte) 0);
		else {
			buffer.put((byte) 1);
			answer.toBytes(buffer);
		}
	}

	@Override
	public String toString() {
		String result = super.toString();
		result = result + "\t\tsearchusersbyemailssearchanswer0: " + answer + "\n";
		return result;
	}

	public SearchUsersByEmailsAnswerMessage(NamedEntries answer) {
		this.answer = answer;
	}

	private NamedEntries answer;

}
