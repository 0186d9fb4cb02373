/*
 * Turns a received type byte into an address object, built either from the socket address the
 * packet came from or read from the buffer.
 */
package com.lanladex.data.net.internal.addressing;

import app.net.address.Address;

import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.data.net.internal.addressing.mediation.MediationMessage;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public class AddressFactory implements AddressingKind {

	public Address create(byte type, InetSocketAddress address, ByteBuffer buffer) {
		// without the high bit the address is an external one
		if ((type & 0x80) == 0) {
			return new ExternalAddress(address);
		}
		// With the high bit set, the low four bits pick the kind: accepted codes below 8 wrap the
		// socket address, codes 8 and up read the endpoint from buffer; for example 0x8A gives 10,
		// a LocalAddress of type 2 read from buffer.
		byte realType = (byte) (type & 0x0F);
		switch(realType) {
			case 0:
				return new GlobalAddress(address);
			case 1:
			case 2:
			case 3:
			case 5:
				return new LocalAddress(address, (byte)(realType & 0x07));
			case 4:
				return new LocalAddress(address, (byte) 4);
			case 6:
				throw new ApplicationRuntimeException(realType + " not valid");
			case 8:
				return new GlobalAddress(buffer, (byte) 0);
			case 9:
				return new GlobalAddress(buffer, (byte) 1);
			case 10:
				return new LocalAddress(buffer, (byte) 2);
			case 11:
				return new MediationMessage(buffer, (byte) 3);
			case 13:
				return new LocalAddress(buffer, (byte) 5);
			case 14:
				return new MediationMessage(buffer, (byte) 5);
			default:
				throw new ApplicationRuntimeException(Byte.toString(realType));
		}
		
	}
	
	
}
