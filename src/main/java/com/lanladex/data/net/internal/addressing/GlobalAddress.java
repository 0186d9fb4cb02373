package com.lanladex.data.net.internal.addressing;

import app.net.address.AbstractAddress;

import com.lanladex.common.data.SimpleAddress;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

/**
 * A global address is suitable for the use by
 * a server. A Global address is preferred over a
 * local address, since not all local addresses
 * are reachable. 
 */
public class GlobalAddress extends AbstractAddress{

	public GlobalAddress(SimpleAddress endpoint, byte type) {
		super(endpoint, type);
	}

	public GlobalAddress(ByteBuffer buffer, byte type) {
		super(buffer, type);
	}

	/**
	 * Socket addresses get type 0, the type AddressFactory assigns to kind 0.
	 */
	public GlobalAddress(InetSocketAddress address) {
		this(new SimpleAddress(address), (byte) 0);
	}

	@Override
	public String toString() {
		return getEndpoint().toString()+" (global)";
	}
	
	@Override
	public void toBytes(ByteBuffer buffer) {
		// The type byte goes ahead of the endpoint bytes.
		buffer.put(getType());
		getEndpoint().toBytes(buffer);
	}

}
