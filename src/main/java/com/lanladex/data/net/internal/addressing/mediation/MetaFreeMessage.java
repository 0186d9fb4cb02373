package com.lanladex.data.net.internal.addressing.mediation;

import com.lanladex.common.data.SimpleAddress;
import bus.MessageBus;
import app.net.address.AbstractAddress;

import java.nio.ByteBuffer;

class MetaFreeMessage extends AbstractAddress {
	MetaFreeMessage(SimpleAddress returnEnd) {
		super(returnEnd, (byte) 0);
	}

	/**
	 * Writes no header bytes, so the payload directly follows.
	 */
	@Override
	public void writeHeader(ByteBuffer buf, MessageBus bus, boolean isData) {
		// nothing
	}

	/**
	 * With assertions off this writes nothing.
	 */
	@Override
	public void toBytes(ByteBuffer buf) {
		assert false; // not serializable
	}

	@Override
	public String toString() {
		return getLocalAddress() + " (meta free)";
	}

}
