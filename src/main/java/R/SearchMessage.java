/*
 * Request message with type id 44 that carries an optional boolean array, a boolean, a byte, an
 * optional ElementKey, two ints and an optional string. The buffer constructor and toBytes handle
 * these fields in that order, after the base class's part, and both must change together. Arrays,
 * keys and strings carry a presence byte; the boolean, byte and ints are always written. onGroup
 * answers with a SearchAnswerMessage built from the descriptor and keeps it only in memory.
 */
package R;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.tools.BufferCodec;
import metadata.RootDescriptor;
import search.api.GroupListener;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class SearchMessage extends BaseRequest implements GroupListener {
	private ElementKey elementKey;

	private String description;

	private byte category;

	private int rank;

	private int count;

	private boolean flagList[];

	private boolean active;

	private SearchAnswerMessage answer;

	@Override
	public byte getType() {
		// Matches case 44 in MessageFactory.decodeMessage; the answer built in onGroup has type id
		// 45.
		return 44;
	}

	@Override
	public void onGroup(RootDescriptor descriptor) {
		answer = new SearchAnswerMessage(descriptor);
	}

	@Override
	public PartitioningKey getResult() {
		// Always throws; this request has no partitioning key.
		throw new NotPossibleException();
	}

	// **************************************

	public SearchMessage(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;

		// flags: boolean[]

		if (buffer.get() == 0) {
			flagList = null;
		}
		else {
			int n = BufferCodec.readCompactInt(buffer);
			// A count larger than the remaining bytes throws before the array is created, so a bad
			// length cannot force an allocation larger than the buffer.
			if (n < 0 || n > buffer.remaining()) {
				throw new BufferUnderflowException();
			}
			flagList = new boolean[n];
			for (int i = 0; i < n; ++i) {
				boolean flag;
				flag = BufferCodec.readBoolean(buffer);
				flagList[i] = flag;
			}
		}

		// active: boolean

		active = BufferCodec.readBoolean(buffer);

		// category: byte

		category = BufferCodec.readByte(buffer);

		// elementKey: ElementKey

		if (buffer.get() == 0) {
			elementKey = null;
		}
		else {
			elementKey = ElementKey.createFromData(buffer);
		}

		// rank: int

		rank = BufferCodec.readIntValue(buffer);

		// count: int

		count = BufferCodec.readIntValue(buffer);

		// description: string

		if (buffer.get() == 0) {
			description = null;
		}
		else {
			description = BufferCodec.readUtf16String(buffer);
		}
	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;

		// flags: boolean[]

		if (flagList == null) {
			buffer.put((byte) 0);
		}
		else {
			buffer.put((byte) 1);
			BufferCodec.putVarInt(flagList.length, buffer);
			for (boolean flag : flagList) {
				BufferCodec.putBoolean(flag, buffer);
			}
		}

		// active: boolean

		BufferCodec.putBoolean(active, buffer);

		// category: byte

		BufferCodec.putByte(category, buffer);

		// elementKey: ElementKey

		if (elementKey == null) {
			buffer.put((byte) 0);
		}
		else {
			buffer.put((byte) 1);
			elementKey.toBytes(buffer);
		}

		// rank: int

		BufferCodec.putInt(rank, buffer);

		// count: int

		BufferCodec.putInt(count, buffer);

		// description: string

		if (description == null) {
			buffer.put((byte) 0);
		}
		else {
			buffer.put((byte) 1);
			BufferCodec.writeUtf16String(description, buffer);
		}
	}

	// **************************************

	@Override
	public String toString() {
		String result = super.toString();
		if (flagList != null) {
			result += "\t\tboolean[" + flagList.length + "]:\n";
			for (boolean flag : flagList) {
				result += "\t\t\tvar2: " + flag + "\n";
			}
		}
		result += "\t\tboolean7: " + active + "\n";
		result += "\t\tbyte3: " + category + "\n";
		result += "\t\telementkey1: " + elementKey + "\n";
		result += "\t\tint4: " + rank + "\n";
		result += "\t\tint5: " + count + "\n";
		result += "\t\tstring2: " + description + "\n";
		return result;
	}
}
