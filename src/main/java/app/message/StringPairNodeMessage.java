/*
 * Reply message with type byte 0 that carries two nullable strings, each sent as a presence byte
 * followed by the BufferCodec string when present. As a Stoppable, it is the kind of handler that
 * ResetMessage.dispatch calls stop on, which stores a fresh ResetMessage in layer1.
 */
package app.message;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;
import logging.Stoppable;

import java.nio.ByteBuffer;

public class StringPairNodeMessage extends BaseMessage implements Stoppable {

	private String string1;
	private String string2;
	private ResetMessage layer1;

	@Override
	public byte getType() {
		return 0;
	}

	@Override
	public void stop() {
		this.layer1 = new ResetMessage();
	}

	/**
	 * Always throws, so callers must not request a partitioning key.
	 */
	@Override
	public PartitioningKey getPartitioningKey() {
		throw new NotPossibleException();
	}

	public StringPairNodeMessage(ByteBuffer buffer) {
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
		// Example: string1 "x" and string2 null write 1 and the encoded "x", then 0; the buffer
		// constructor reads them back in that order.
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
