/*
 * Message of wire type 83 that carries one int id. The buffer constructor reads the id right after
 * the base Message fields, and toBytes writes it in the same place.
 */
package com.lanladex.data.routing.internal.messages;

import com.lanladex.common.tools.BufferCodec;

import protocol.codec.Message;

import java.nio.ByteBuffer;

public class IdMessage extends Message {
	private int id;

	public int getId() {
		return id;
	}

	@Override
	public byte getType() {
		return 83;
	}

	/**
	 * There is no other constructor, so id is only ever set by decoding a buffer.
	 */
	public IdMessage(ByteBuffer b) {
		super(b);
		assert b != null;

		id = BufferCodec.readIntValue(b);
	}

	@Override
	public void toBytes(ByteBuffer b) {
		super.toBytes(b);
		assert b != null;

		BufferCodec.putInt(id, b);
	}

	@Override
	public String toString() {
		String result = super.toString();
		result += "\t\tid: " + id + "\n";
		return result;
	}
}
