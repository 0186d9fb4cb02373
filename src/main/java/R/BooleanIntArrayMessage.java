/*
 * Request message with type id 22 whose wire form is an optional boolean array, an optional
 * ElementKey and then two plain ints. The buffer constructor and toBytes follow that order after
 * the base class's part, and either side must change with the other to stay compatible. A revision
 * bundle passed to onRevision becomes a SpamAnswer that is held in memory only and is not
 * serialized.
 */
package R;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.tools.BufferCodec;
import app.sync.packets.SevenElementBundle;
import search.api.RevisionListener;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class BooleanIntArrayMessage extends BaseRequest implements RevisionListener {
	private ElementKey elementKey;

	private int firstValue;

	private int secondValue;

	private boolean[] flagList;

	private SpamAnswer payload;

	@Override
	public byte getType() {
		// Matches case 22 in MessageFactory.decodeMessage.
		return 22;
	}

	@Override
	public void onRevision(SevenElementBundle bundle) {
		payload = new SpamAnswer(bundle);
	}

	@Override
	public PartitioningKey getResult() {
		// Always throws NotPossibleException, so callers cannot ask this request for a
		// partitioning key.
		throw new NotPossibleException();
	}

	// **************************************

	public BooleanIntArrayMessage(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;

		// flags: boolean[]

		if (buffer.get() == 0) {
			flagList = null;
		}
		else {
			int n = BufferCodec.readCompactInt(buffer);
			// The count may not exceed the remaining bytes, so a bad length fails with
			// BufferUnderflowException before the array is allocated.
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

		// elementKey: ElementKey

		if (buffer.get() == 0) {
			elementKey = null;
		}
		else {
			elementKey = ElementKey.createFromData(buffer);
		}

		// int2: int

		firstValue = BufferCodec.readIntValue(buffer);

		// int3: int

		secondValue = BufferCodec.readIntValue(buffer);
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

		// elementKey: ElementKey

		if (elementKey == null) {
			buffer.put((byte) 0);
		}
		else {
			buffer.put((byte) 1);
			elementKey.toBytes(buffer);
		}

		// int2: int

		BufferCodec.putInt(firstValue, buffer);

		// int3: int

		BufferCodec.putInt(secondValue, buffer);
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
		result += "\t\telementkey1: " + elementKey + "\n";
		result += "\t\tint2: " + firstValue + "\n";
		result += "\t\tint3: " + secondValue + "\n";
		return result;
	}
}
