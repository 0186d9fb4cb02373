package com.lanladex.data.net.internal.addressing.mediation;

import com.lanladex.common.data.SimpleAddress;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.data.net.internal.addressing.AddressHandler;
import protocol.Dispatcher;
import relay.PingMessage;

import java.nio.ByteBuffer;

/**
 * for unknown and direct mediation we need a confirmation from the mediator
 * first.
 * 
 */
public class ConfirmableMediationMessage extends MediationMessage implements AddressHandler {

	/**
	 * Only set for live objects. Callback to acknowledge first contact.
	 */
	private transient Dispatcher handler;

	private transient boolean confirmed = false;

	/**
	 * Reads a ConfirmableMediationMessage from the buffer.
	 */
	public ConfirmableMediationMessage(ByteBuffer buf, byte type) {
		super(buf, type);
		assert type == 3 || type == 2 || type == 5;
	}

	/**
	 * Creates MediationMessage
	 */
	public ConfirmableMediationMessage(SimpleAddress key, byte type) {
		super(key, key, type);
		assert type == 3 || type == 2 || type == 5;
	}

	/**
	 * Type 5 becomes 6 when the endpoint shares the key's subnet. writeTo then writes the endpoint
	 * as well.
	 */
	public byte getTypeFor(SimpleAddress endPoint) {
		byte type = getType();
		if (type == 5 && endPoint.sameSubnet(getKey())) {
			return 6;
		}
		return type;
	}

	public void writeTo(ByteBuffer bb, SimpleAddress endPoint, byte type) {
		switch (type) {
		case 3:
		case 6:
			// real endpoint
			getEndpoint().toBytes(bb);
			getKey().toBytes(bb);
			break;
		case 5:
			getKey().toBytes(bb);
			break;
		// Type 2 needs handle() to have set the dispatcher before this runs.
		case 2:
			sendConfirmation(endPoint);
			getKey().toBytes(bb);
			break;
		// Any type other than 2, 3, 5 or 6 is rejected here.
		default:
			throw new ApplicationRuntimeException("?:" + type);
		}
	}

	private void sendConfirmation(SimpleAddress sender) {
		handler.acknowledge(new MediationRequest(sender, (byte) 64));
	}

	public void handle(Dispatcher callback) {
		handler = callback;
	}

	/**
	 * After a ping, the ping's source and target replace the endpoint and key.
	 */
	public void onEvent(PingMessage msg) {
		// take key and endpoint from the ping
		setEndpoint(msg.getPingSource());
		setKey(msg.getPingTarget());
		confirmed = true;
	}

	@Override
	public String toString() {
		if (confirmed) {
			return super.toString() + "(confirmed)";
		} else {
			return super.toString();
		}
	}
}
