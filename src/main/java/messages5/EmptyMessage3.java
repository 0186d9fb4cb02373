/*
 * A message with no payload of its own, under type code 43. Dispatch calls onEmpty on a target
 * that must be an EmptyHandler, or a ClassCastException is thrown.
 */
package messages5;

import handlers.EmptyHandler;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class EmptyMessage3 extends ProtocolMessage {
	public EmptyMessage3() {}

	@Override
	public void dispatch(Object target) {
		((EmptyHandler) target).onEmpty();
	}

	@Override
	public byte getType() {
		return  43;
	}

	public EmptyMessage3(ByteBuffer b) {
		super(b);
		assert b != null;
	}

	@Override
	public void toBytes(ByteBuffer b) {
		super.toBytes(b);
		assert b != null;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
