package com.lanladex.data.net.internal.addressing.mediation;

import com.lanladex.common.data.SimpleAddress;
import com.lanladex.common.exception.NotConnectedToNetworkException;
import com.lanladex.data.net.internal.addressing.AddressHandler;
import com.lanladex.data.net.internal.addressing.GlobalAddress;
import bus.MessageBus;

import java.nio.ByteBuffer;

/**
 * Address that is reached over a mediator, identified by its key.
 */
public class MediationMessage extends GlobalAddress {

	private SimpleAddress _key;

	/**
	 * Reads a MediationMessage from the buffer.
	 */
	public MediationMessage(ByteBuffer buf, byte type) {
		super(buf, type);
		assert type == 3 || type == 2 || type == 5;
		_key = SimpleAddress.createFromData(buf);
	}

	public MediationMessage(SimpleAddress key, SimpleAddress endPoint, byte type) {
		super(endPoint, type);
		assert key != null;
		assert type == 3 || type == 2 || type == 5;
		_key = key;
	}

	@Override
	public void writeHeader(ByteBuffer bb, MessageBus bus, boolean isData)
			throws NotConnectedToNetworkException {

		// Data headers start with 0x90 | type, for example 0x93 for type 3. Bits 4 to 6 give 16,
		// so MediationDispatcher reads it as a mediated message. Other headers use plain 16
		// followed by the key.
		if (isData) {
			AddressHandler h = bus.getAddressHandler();
			byte type = h.getTypeFor(_key);
			bb.put((byte) (0x90 | type));
			_key.toBytes(bb);
			h.writeTo(bb, _key, type);
		} else {
			bb.put((byte) 16);
			_key.toBytes(bb);
		}
	}

	public SimpleAddress getKey() {
		return _key;
	}

	protected void setKey(SimpleAddress key) {
		_key = key;
	}

	/**
	 * Returns the key, not the mediator endpoint.
	 */
	@Override
	public SimpleAddress getLocalAddress() {
		return getKey();
	}

	@Override
	public String toString() {
		return getKey().toString() + " (" + getTypeString() + ", mediated over " + getEndpoint() + ")";
	}

	@Override
	public void toBytes(ByteBuffer buf) {
		super.toBytes(buf);
		getKey().toBytes(buf);
	}
}
