package com.lanladex.data.net.internal.addressing;

import com.lanladex.common.data.SimpleAddress;

import protocol.Dispatcher;

import relay.PingMessage;

import java.nio.ByteBuffer;

/**
 * The own server understands a global address not
 * as ranging out of a nat, but on another local LAN.
 *
 */
public class GlobalAddressHandler extends GlobalAddress implements AddressHandler {

	
	public GlobalAddressHandler(SimpleAddress endpoint, byte type) {
		super(endpoint, type);
	}

	@Override
	public void writeTo(ByteBuffer buffer, SimpleAddress target, byte destType) {
		// Only destination types 0 and 1 are expected; the endpoint is written without a type
		// byte.
		assert destType == 0 || destType == 1;
		getEndpoint().toBytes(buffer);
	}

	@Override
	public void handle(Dispatcher dispatcher) {
		
	}
	
	@Override
	public void onEvent(PingMessage msg) {
	}

	/**
	 * Returns the same type for every remote endpoint.
	 */
	@Override
	public byte getTypeFor(SimpleAddress remoteEndpoint) {
		return getType();
	}

}
