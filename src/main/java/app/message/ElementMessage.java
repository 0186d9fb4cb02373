/*
 * Reply message with type byte 2 that carries a nullable ElementKey, an int and two nullable
 * strings. Each nullable field gets a presence byte (0 absent, nonzero present) before its
 * encoding, and the int is always written. Being Refreshable, it is the kind of handler that
 * ClearMessage.dispatch calls refresh on, which stores a fresh ClearMessage in layer1.
 */
package app.message;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;
import logging.Refreshable;

import java.nio.ByteBuffer;

public class ElementMessage extends BaseMessage implements Refreshable {

	private ElementKey key;
	private String string2;
	private int int3;
	private String string4;
	private ClearMessage layer1;

	@Override
	public byte getType() {
		return 2;
	}

	@Override
	public void refresh() {
		this.layer1 = new ClearMessage();
	}

	/**
	 * Always throws, so this type cannot be partitioned by key.
	 */
	@Override
	public PartitioningKey getPartitioningKey() {
		throw new NotPossibleException();
	}

	public ElementMessage(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;
		// Wire order is key, int3, string2, string4, which differs from the field declaration
		// order. toBytes writes the same order, so change both together.
		if (buffer.get() == 0)
			this.key = null;
		else
			this.key = ElementKey.createFromData(buffer);
		this.int3 = BufferCodec.readIntValue(buffer);
		if (buffer.get() == 0)
			this.string2 = null;
		else
			this.string2 = BufferCodec.readUtf16String(buffer);
		if (buffer.get() == 0)
			this.string4 = null;
		else
			this.string4 = BufferCodec.readUtf16String(buffer);
	}

	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;
		// Example: key null, int3 5, string2 "a" and string4 null write 0, the int 5 via
		// BufferCodec.putInt, then 1 and the encoded "a", then 0.
		if (this.key == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			this.key.toBytes(buffer);
		}
		BufferCodec.putInt(this.int3, buffer);
		if (this.string2 == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			BufferCodec.writeUtf16String(this.string2, buffer);
		}
		if (this.string4 == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			BufferCodec.writeUtf16String(this.string4, buffer);
		}
	}

	public String toString() {
		String str = super.toString();
		// Fields are printed in wire order, with the key labelled elementkey1.
		str = str + "\t\telementkey1: " + this.key + "\n";
		str = str + "\t\tint3: " + this.int3 + "\n";
		str = str + "\t\tstring2: " + this.string2 + "\n";
		str = str + "\t\tstring4: " + this.string4 + "\n";
		return str;
	}
}
