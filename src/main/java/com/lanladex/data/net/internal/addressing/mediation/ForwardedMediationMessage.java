package com.lanladex.data.net.internal.addressing.mediation;

import com.lanladex.common.data.SimpleAddress;
import bus.MessageBus;

import java.nio.ByteBuffer;

public class ForwardedMediationMessage extends MetaFreeMessage {

	private ByteBuffer payload;

	ForwardedMediationMessage(SimpleAddress returnEnd, ByteBuffer payload) {
		super(returnEnd);
		// Slicing fixes the content at the buffer's current position.
		this.payload = payload.slice();
	}

	@Override
	public void writeHeader(ByteBuffer buf, MessageBus bus, boolean isData) {
		// Rewinding lets every write resend the same bytes.
		payload.rewind();
		buf.put(payload);
	}

}
