/*
 * Type-56 message holding one string identifier: the type byte is consumed by the Message
 * constructor before the UTF-16 string is read, and toBytes writes them back identically.
 */
package app.contacts;

import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class IdMessage56 extends Message {

	private String id;

	public IdMessage56(ByteBuffer buffer) {
		super(buffer);
		this.id = BufferCodec.readUtf16String(buffer);
	}

	@Override
	public String getIdentifier() {
		return id;
	}

	@Override
	public byte getType() {
		return 56;
	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		BufferCodec.writeUtf16String(id, buffer);
	}

}
