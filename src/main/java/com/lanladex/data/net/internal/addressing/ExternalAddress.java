/*
 * Wraps the sender's socket address as an address of type 4 for packets whose type byte lacks the
 * high bit.
 */
package com.lanladex.data.net.internal.addressing;

import app.net.address.AbstractAddress;

import com.lanladex.common.data.SimpleAddress;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public class ExternalAddress extends AbstractAddress {

	public ExternalAddress(InetSocketAddress address) {
		super(new SimpleAddress(address), (byte) 4);
	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		assert false ;
	}
	
	/**
	 * Hashes by object identity, not by endpoint.
	 */
	@Override
	public int hashCode() {
		return System.identityHashCode(this);
	}

	
	
}
