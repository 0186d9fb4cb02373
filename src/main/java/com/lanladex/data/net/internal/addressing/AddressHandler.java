package com.lanladex.data.net.internal.addressing;

import com.lanladex.common.data.SimpleAddress;

import protocol.Dispatcher;

import relay.PingMessage;

import java.nio.ByteBuffer;

public interface AddressHandler {
	
	/**
	 * Some types of addresses may only be used for a subset of the endpoints, <br>
	 * e.g. local addresses should not be used for global endpoints
	 */
	public byte getTypeFor(SimpleAddress endpoint);
	
	/**
	 * destType is the type chosen for the target endpoint.
	 */
	public void writeTo(ByteBuffer buffer, SimpleAddress target, byte destType);

	/**
	 * Register the handlers to the dispatcher
	 */
	public void handle(Dispatcher d);
	
	public void onEvent(PingMessage msg);
	
	public SimpleAddress getLocalAddress();
	
}
