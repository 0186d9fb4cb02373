package com.lanladex.data.net.internal.addressing.mediation;

import protocol.codec.Message;

import java.nio.ByteBuffer;

public class TypedPayload extends Message {

	private byte type;

	private ByteBuffer payloadBuffer;

	public TypedPayload(byte type) {
		this.type = type;
	}

	/**
	 * This consumes the first byte as the type and keeps the rest of the same buffer. An empty
	 * buffer throws BufferUnderflowException.
	 */
	public TypedPayload(ByteBuffer buf) {
		type = buf.get();
		payloadBuffer = buf;
	}

	@Override
	public byte getType() {
		return type;
	}

	@Override
	public void toBytes(ByteBuffer bb) {
		super.toBytes(bb);
		if (payloadBuffer != null) {
			// mark and reset restore the position, so toBytes can run more than once.
			payloadBuffer.mark();
			bb.put(payloadBuffer);
			payloadBuffer.reset();
		}
	}
}
