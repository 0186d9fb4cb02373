/*
 * Acknowledgement message with wire type 85 and no payload of its own; decoding from a buffer and
 * writing to one are left entirely to the Message base.
 */
package com.lanladex.data.routing.internal.messages;

import protocol.codec.Message;

import java.nio.ByteBuffer;

public class AckMessage extends Message {
	public AckMessage() {
	}

	@Override
	public byte getType() {
		return 85;
	}

	public AckMessage(ByteBuffer b) {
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
