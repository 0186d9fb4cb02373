/*
 * Request message whose body holds an optional boolean array, one boolean, an optional ElementKey
 * and three ints, in that order. The buffer constructor decodes an incoming body, and the field
 * constructor builds an outgoing one that toBytes writes in the same order. As an
 * ElementBatchListener it wraps a received PublicHeaderBlock in a TopScoreAnswer held in answer.
 */
package R;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;
import app.publicdata.PublicHeaderBlock;
import search.api.ElementBatchListener;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ElementKeyFlagsMessage extends BaseRequest implements ElementBatchListener {

	private TopScoreAnswer answer;

	@Override
	public byte getType() {
		return 38;
	}

	/**
	 * @see ElementBatchListener#onElementBatch(app.publicdata.PublicHeaderBlock)
	 */
	public void onElementBatch(PublicHeaderBlock result) {
		answer = new TopScoreAnswer(result);
	}

	/**
	 * Every call throws NotPossibleException; this request offers no partitioning key.
	 */
	@Override
	public PartitioningKey getPartitioningKey() {
		throw new NotPossibleException();
	}

	public ElementKeyFlagsMessage(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;
		if(buffer.get() != 0) {
			int length = BufferCodec.readCompactInt(buffer);
			// A negative count, or one larger than the bytes left, throws BufferUnderflowException
			// before allocation; a stated count of 5 with only 3 bytes remaining is rejected here.
			if (length < 0 || length > buffer.remaining())
				throw new BufferUnderflowException();
			flags = new boolean[length];
			for (int i = 0; i < length; i++) {
				flags[i] = BufferCodec.readBoolean(buffer);
			}
		} else
			flags = null;
		// The lone boolean sits between the array and the key's presence byte, so moving it in
		// only one of the two methods would shift every later field.
		boolean1 = BufferCodec.readBoolean(buffer);
		if (buffer.get() == 0)
			elementKey = null;
		else
			elementKey = ElementKey.createFromData(buffer);
		int1 = BufferCodec.readIntValue(buffer);
		int2 = BufferCodec.readIntValue(buffer);
		int3 = BufferCodec.readIntValue(buffer);
	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;
		// The writer always emits 1 as the presence byte, while the reader treats any nonzero byte
		// as present.
		if(flags != null) {
			buffer.put((byte) 1);
			BufferCodec.putVarInt(flags.length, buffer);
			for (boolean flag : flags) {
				BufferCodec.putBoolean(flag, buffer);
			}
		}
		else
			buffer.put((byte) 0);
		BufferCodec.putBoolean(boolean1, buffer);
		if (elementKey == null)
			buffer.put((byte) 0);
		else {
			buffer.put((byte) 1);
			elementKey.toBytes(buffer);
		}
		BufferCodec.putInt(int1, buffer);
		BufferCodec.putInt(int2, buffer);
		BufferCodec.putInt(int3, buffer);
	}

	@Override
	public String toString() {
		String result = super.toString();
		if(flags != null) {
			result = result + "\t\tboolean[" + flags.length + "]:\n";
			for (boolean flag : flags)
				result = result + "\t\t\tvar2: " + flag + "\n";
		}
		result = result + "\t\tboolean6: " + boolean1 + "\n";
		result = result + "\t\telementkey1: " + elementKey + "\n";
		result = result + "\t\tint2: " + int1 + "\n";
		result = result + "\t\tint3: " + int2 + "\n";
		result = result + "\t\tint4: " + int3 + "\n";
		return result;
	}

	/**
	 * Keeps the given array reference without copying it, so later changes to the caller's array
	 * show up in toBytes; the BaseRequest part comes from its no-argument constructor.
	 */
	public ElementKeyFlagsMessage(ElementKey elementKey, int int1, int int2, int int3, boolean[] flags, boolean boolean1) {
		this.elementKey = elementKey;
		this.int1 = int1;
		this.int2 = int2;
		this.int3 = int3;
		this.flags = flags;
		this.boolean1 = boolean1;
	}

	private ElementKey elementKey;
	private int int1;
	private int int2;
	private int int3;
	private boolean boolean1;
	private boolean[] flags;

}
