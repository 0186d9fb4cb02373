package com.lanladex.data.net.internal.addressing.mediation;

import com.lanladex.common.data.SimpleAddress;
import protocol.codec.Message;
import app.net.address.DatagramEnvelope;

public class MediationRequest extends DatagramEnvelope {

	/**
	 * Sends the payload to the return endpoint without meta header.
	 */
	public MediationRequest(SimpleAddress returnEndpoint, Message payload) {
		// The meta free address writes no header, so only the payload goes out.
		super(20, false, new MetaFreeMessage(returnEndpoint), payload);
	}

	/**
	 * Sends request carrying only the type byte.
	 */
	public MediationRequest(SimpleAddress returnEndpoint, byte typeByte) {
		// The TypedPayload has no payload buffer, so only the type byte is written.
		this(returnEndpoint, new TypedPayload(typeByte));
	}

}
