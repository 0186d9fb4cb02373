package com.lanladex.data.net.internal.channel;

import com.lanladex.common.data.SimpleAddress;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.data.net.internal.addressing.AddressHandler;
import protocol.Dispatcher;
import relay.PingMessage;

import java.net.UnknownHostException;
import java.nio.ByteBuffer;

/**
 * Address handler for the local node; all handler operations do nothing.
 */
public class LocalhostNode implements AddressHandler {

	/**
	 * Builds a new address on every call and wraps UnknownHostException as a runtime error.
	 */
	public SimpleAddress getLocalAddress() {
		try {
			return new SimpleAddress("localhost", 60606);
		} catch (UnknownHostException e) {
			throw new ApplicationRuntimeException(e);
		}
	}

	public byte getType() {
		return 0;
	}

	public void onEvent(PingMessage msg) {
	}

	public void handle(Dispatcher dispatcher) {
	}

	/**
	 * Always 0, whatever the endpoint.
	 */
	public byte getTypeFor(SimpleAddress endPoint) {
		return getType();
	}

	/**
	 * Writes nothing, so headers for this node carry no address bytes.
	 */
	public void writeTo(ByteBuffer bb, SimpleAddress endPoint, byte type) {
	}
}
