/*
 * Carries an element key, an array of stamp tuples and a separate int count as message type 11,
 * and dispatch hands all three to a StampListCallback's onStamps. The wire order is key, tuple
 * array, count. The count travels on its own, apart from the array length.
 */
package app.messages3;

import app.rpc.command.StampListCallback;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.storage.database.stamp.ElementStampTupel;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import message.ProtocolMessage;

public class ElementStampsMessage2 extends ProtocolMessage {

	private ElementKey elementKey;

	private int count;

	private ElementStampTupel[] tupels;

	public ElementStampsMessage2(ElementKey elementKey, int count,
			ElementStampTupel[] tupels) {
		this.elementKey = elementKey;
		this.count = count;
		this.tupels = tupels;
	}

	@Override
	public void dispatch(Object callback) {
		((StampListCallback) callback)
				.onStamps(elementKey, count, tupels);
	}

	@Override
	public byte getType() {
		return 11;
	}

	public ElementStampsMessage2(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;
		{
			if (buffer.get() == 0) {
				elementKey = null;
			} else {
				elementKey = ElementKey.createFromData(buffer);
			}

			// The array layout is a presence byte, a compact-int length, then each tuple in turn.
			// A 0 presence byte yields null, which is distinct from an empty array of length 0.
			if (buffer.get() != 0) {
				int count = checkedCount(BufferCodec.readCompactInt(buffer),
						buffer);
				tupels = new ElementStampTupel[count];
				for (int i = 0; i < count; i++) {
					ElementStampTupel item = ElementStampTupel
							.createFromData(buffer);
					tupels[i] = item;
				}
			} else {
				tupels = null;
			}
			// The count is read as a plain int after the array, which matches BufferCodec.putInt
			// at the end of toBytes.
			this.count = BufferCodec.readIntValue(buffer);
		}
	}

	/**
	 * Rejects a negative length or one larger than the bytes left, throwing
	 * BufferUnderflowException before any array is allocated. For example, with 10 bytes remaining
	 * a length of 12 throws while a length of 10 passes.
	 */
	private static int checkedCount(int count, ByteBuffer buffer) {
		if (count < 0 || count > buffer.remaining()) {
			throw new BufferUnderflowException();
		}
		return count;
	}

	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;
		if (elementKey == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			elementKey.toBytes(buffer);
		}

		if (tupels != null) {
			buffer.put((byte) 1);

			BufferCodec.putVarInt(tupels.length, buffer);
			for (ElementStampTupel item : tupels) {
				item.toBytes(buffer);
			}
		} else {
			buffer.put((byte) 0);
		}
		BufferCodec.putInt(count, buffer);

	}

	public String toString() {
		String result = super.toString();

		{
			result += "\t\telementkey0: " + elementKey + "\n";

			if (tupels != null) {
				result += "\t\tElementStampTupel[" + tupels.length + "]:\n";
				for (ElementStampTupel item : tupels) {
					result += "\t\t\tvar2: " + item + "\n";
				}
			}
			result += "\t\tint1: " + count + "\n";

		}

		return result;
	}
}
