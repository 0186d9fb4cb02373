/*
 * Carries one FragmentList under type code 1, and dispatch delivers it to a FragmentHandler. On
 * the wire the list is a presence byte, followed by the list's own bytes when it is non-null.
 */
package messages5;

import handlers.FragmentHandler;
import fragments.FragmentList;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class FragmentMessage extends ProtocolMessage {
	public FragmentMessage(FragmentList fragment) {
		this.fragment = fragment;
	}

	private FragmentList fragment;

	@Override
	public void dispatch(Object target) {
		((FragmentHandler) target).setFragment(this.fragment);
	}

	@Override
	public byte getType() {
		return  1;
	}

	public FragmentMessage(ByteBuffer b) {
		super(b);
		assert b != null;
		// A zero byte means null and nothing more is read. Any nonzero byte makes
		// FragmentList.readFrom consume the list, although toBytes only ever writes 0 or 1.
		if (b.get() == 0)
			this.fragment = null;
		else
			this.fragment = FragmentList.readFrom(b);
	}

	@Override
	public void toBytes(ByteBuffer b) {
		super.toBytes(b);
		assert b != null;
		if (this.fragment == null)
			b.put((byte) 0);
		else {
			b.put((byte) 1);
			this.fragment.toBytes(b);
		}
	}

	@Override
	public String toString() {
		String s = super.toString();
		s = String.valueOf(s) + "\t\tfragmentarray0: " + this.fragment + "\n";
		return s;
	}
}
