/*
 * Reply message with type byte 6 that carries two nullable strings, each sent as a presence byte
 * followed by the BufferCodec string when present. The buffer constructor and toBytes read and
 * write the same order, so they must change together. As a Startable, it is the kind of handler
 * that InitMessage.dispatch calls start on.
 */
package app.message;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;
import logging.Startable;

import java.nio.ByteBuffer;

public class DetailedStringMessage extends BaseMessage implements Startable {
	private String string1;
	private String string2;
	private InitMessage layer1;

	@Override
	public byte getType() {
		return 6;
	}

	@Override
	public void start() {
		this.layer1 = new InitMessage();
	}

	/**
	 * Callers must not ask for a partitioning key; this type always throws.
	 */
	@Override
	public PartitioningKey getPartitioningKey() {
		throw new NotPossibleException();
	}

	public DetailedStringMessage(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;
		// Any nonzero presence byte counts as present, while toBytes writes only 0 or 1.
		if (buffer.get() == 0)
			this.string1 = null;
		else
			this.string1 = BufferCodec.readUtf16String(buffer);
		if (buffer.get() == 0)
			this.string2 = null;
		else
			this.string2 = BufferCodec.readUtf16String(buffer);
	}

	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;
		if (this.string1 == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			BufferCodec.writeUtf16String(this.string1, buffer);
		}
		if (this.string2 == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			BufferCodec.writeUtf16String(this.string2, buffer);
		}
	}

	public String toString() {
		String str = super.toString();
		str = str + "\t\tstring1: " + this.string1 + "\n";
		str = str + "\t\tstring2: " + this.string2 + "\n";
		return str;
	}
}
