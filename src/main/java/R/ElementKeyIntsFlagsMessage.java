/*
 * Request message whose body holds an optional boolean array, an optional ElementKey and five
 * ints, in that order. The buffer constructor decodes the fields in the order toBytes encodes
 * them, with presence bytes before the array and the key. As a TimeListener it wraps a received
 * Snapshot in a TagsGeistAnswer held in answer.
 */
package R;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;
import app.records.Snapshot;
import search.api.TimeListener;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ElementKeyIntsFlagsMessage extends BaseRequest implements TimeListener {

	private TagsGeistAnswer answer;

	@Override
	public byte getType() {
		return 24;
	}

	/**
	 * @see TimeListener#onTime(app.records.Snapshot)
	 */
	public void onTime(Snapshot snapshot) {
		answer = new TagsGeistAnswer(snapshot);
	}

	/**
	 * Every call throws NotPossibleException, so this request cannot be placed by partitioning
	 * key.
	 */
	@Override
	public PartitioningKey getPartitioningKey() {
		throw new NotPossibleException();
	}

	public ElementKeyIntsFlagsMessage(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;
		if(buffer.get() != 0) {
			int length = BufferCodec.readCompactInt(buffer);
			// The count is rejected before allocation when negative or larger than the bytes left;
			// with 4 bytes remaining, a stated count of 9 throws BufferUnderflowException.
			if (length < 0 || length > buffer.remaining())
				throw new BufferUnderflowException();
			flags = new boolean[length];
			for (int i = 0; i < length; i++) {
				flags[i] = BufferCodec.readBoolean(buffer);
			}
		} else
			flags = null;
		// The key's presence byte is read only after the whole array, or the array's single zero
		// byte, has been consumed.
		if (buffer.get() == 0)
			elementKey = null;
		else
			elementKey = ElementKey.createFromData(buffer);
		int1 = BufferCodec.readIntValue(buffer);
		int2 = BufferCodec.readIntValue(buffer);
		int3 = BufferCodec.readIntValue(buffer);
		int4 = BufferCodec.readIntValue(buffer);
		int5 = BufferCodec.readIntValue(buffer);
	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;
		if(flags != null) {
			buffer.put((byte) 1);
			BufferCodec.putVarInt(flags.length, buffer);
			for (boolean flag : flags) {
				BufferCodec.putBoolean(flag, buffer);
			}
		}
		else
			buffer.put((byte) 0);
		if (elementKey == null)
			buffer.put((byte) 0);
		else {
			buffer.put((byte) 1);
			elementKey.toBytes(buffer);
		}
		// All five ints share one type, so swapping any two here or in the reader changes their
		// meaning without any parse error.
		BufferCodec.putInt(int1, buffer);
		BufferCodec.putInt(int2, buffer);
		BufferCodec.putInt(int3, buffer);
		BufferCodec.putInt(int4, buffer);
		BufferCodec.putInt(int5, buffer);
	}

	@Override
	public String toString() {
		String result = super.toString();
		if(flags != null) {
			result = result + "\t\tboolean[" + flags.length + "]:\n";
			for (boolean flag : flags)
				result = result + "\t\t\tvar2: " + flag + "\n";
		}
		result = result + "\t\telementkey1: " + elementKey + "\n";
		// Printed labels are offset from the field names: int1 through int5 appear as int2 through
		// int6.
		result = result + "\t\tint2: " + int1 + "\n";
		result = result + "\t\tint3: " + int2 + "\n";
		result = result + "\t\tint4: " + int3 + "\n";
		result = result + "\t\tint5: " + int4 + "\n";
		result = result + "\t\tint6: " + int5 + "\n";
		return result;
	}

	private ElementKey elementKey;
	private int int1;
	private int int2;
	private int int3;
	private int int4;
	private int int5;
	private boolean[] flags;

}
