/*
 * Type-30 message holding one string identifier: the Message constructor consumes the type byte,
 * then a UTF-16 string is read; toBytes writes both back in that order.
 */
package app.contacts;

import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class IdMessage30 extends Message {

	private String id;

	public IdMessage30(ByteBuffer buffer) {
		super(buffer);
		this.id = BufferCodec.readUtf16String(buffer);
	}

	@Override
	public String getIdentifier() {
		return id;
	}

	@Override
	public byte getType() {
		return 30;
	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		BufferCodec.writeUtf16String(id, buffer);
	}

}
