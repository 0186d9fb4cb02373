/*
 * Request message that reads and writes, after the BaseRequest header, an optional boolean array,
 * an optional ElementKey and two ints. The buffer constructor reads these fields in exactly the
 * order toBytes writes them, so any change to one method must be mirrored in the other. As a
 * MetaListener it wraps a received PageBlock in a PearlsAnswer2 held in answer.
 */
package R;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;
import pages.PageBlock;
import search.api.MetaListener;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ElementKeyBooleansIntsMessage extends BaseRequest implements MetaListener {

	/**
	 * Null until the first onMeta call, and replaced by each later one.
	 */
	private PearlsAnswer2 answer;

	@Override
	public byte getType() {
		return 4;
	}

	/**
	 * @see MetaListener#onMeta(pages.PageBlock)
	 */
	public void onMeta(PageBlock result) {
		answer = new PearlsAnswer2(result);
	}

	/**
	 * Every call throws NotPossibleException, so code routing this request must not ask it for a
	 * partitioning key.
	 */
	@Override
	public PartitioningKey getPartitioningKey() {
		throw new NotPossibleException();
	}

	public ElementKeyBooleansIntsMessage(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;
		// A zero byte means the array is absent and stays null; any other value means a count
		// follows, then that many booleans.
		if(buffer.get() != 0) {
			int length = BufferCodec.readCompactInt(buffer);
			// The count is checked against the bytes left before the array is allocated, so a
			// corrupt count of 1000000 with 20 bytes remaining throws BufferUnderflowException
			// instead of building a huge array.
			if (length < 0 || length > buffer.remaining())
				throw new BufferUnderflowException();
			flags = new boolean[length];
			for (int i = 0; i < length; i++) {
				flags[i] = BufferCodec.readBoolean(buffer);
			}
		} else
			flags = null;
		if (buffer.get() == 0)
			elementKey = null;
		else
			elementKey = ElementKey.createFromData(buffer);
		int1 = BufferCodec.readIntValue(buffer);
		int2 = BufferCodec.readIntValue(buffer);
	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;
		if(flags != null) {
			buffer.put((byte) 1);
			// The count is written with putVarInt and read back with readCompactInt, so the two
			// encodings must stay in step.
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
		BufferCodec.putInt(int1, buffer);
		BufferCodec.putInt(int2, buffer);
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
		// Printed labels are offset from the field names: int1 appears as int2 and int2 as int3.
		result = result + "\t\tint2: " + int1 + "\n";
		result = result + "\t\tint3: " + int2 + "\n";
		return result;
	}

	private ElementKey elementKey;
	private int int1;
	private int int2;
	private boolean[] flags;

}
