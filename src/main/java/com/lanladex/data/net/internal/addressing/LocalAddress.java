package com.lanladex.data.net.internal.addressing;

import app.net.address.AbstractAddress;

import com.lanladex.common.exception.NotPossibleException;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

/**
 * A local address should only be used by a client, and
 * only translated to a global address by HoleClient if 
 * it cannot be reached otherwise.
 */
public class LocalAddress extends AbstractAddress{

	public LocalAddress(ByteBuffer buffer, byte type) {
		super(buffer, type);
	}
	
	/**
	 * The type is stored as given; AddressFactory passes values 1 to 5.
	 */
	public LocalAddress(InetSocketAddress address, byte type) {
		super(address, type);
	}


	@Override
	public String toString() {
		return getEndpoint().toString()+" (local)";
	}	
	
	@Override
	public void toBytes(ByteBuffer buffer) {
		// Local addresses are never written out; any attempt throws NotPossibleException.
		throw new NotPossibleException();
	}

}
