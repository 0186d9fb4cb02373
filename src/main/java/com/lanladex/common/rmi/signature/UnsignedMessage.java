/*
 * Message marked by the single byte 1, carrying no signature or keys.
 */
package com.lanladex.common.rmi.signature;

import java.nio.ByteBuffer;

public class UnsignedMessage extends AbstractSignedMessage {

	UnsignedMessage(ByteBuffer buffer) {
		super(null);
	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		buffer.put((byte) 1);
	}

}
