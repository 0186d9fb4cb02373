/*
 * Request message with type id 46 that carries an optional boolean array, a plain boolean, an
 * optional ElementKey and an optional String array. The buffer constructor and toBytes put these
 * fields in that order, after the base class's part; the order differs from the field
 * declarations, and the two methods must match each other. onTagged wraps a Bundle in a
 * RelatedTagsAnswerMessage, which is kept only in memory. toString prints each array element on
 * its own line and skips a null array entirely.
 */
package R;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.tools.BufferCodec;
import app.model.Bundle;
import search.api.TaggedListener;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class BooleanStringArrayMessage extends BaseRequest implements TaggedListener {
	private ElementKey elementKey;

	private String[] names;

	private boolean[] flags;

	private boolean checked;

	private RelatedTagsAnswerMessage payload;

	@Override
	public byte getType() {
		// Matches case 46 in MessageFactory.decodeMessage.
		return 46;
	}

	@Override
	public void onTagged(Bundle bundle) {
		payload = new RelatedTagsAnswerMessage(bundle);
	}

	@Override
	public PartitioningKey getResult() {
		// Always throws; no partitioning key is defined for this request.
		throw new NotPossibleException();
	}

	// **************************************

	public BooleanStringArrayMessage(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;

		// flags: boolean[]

		if (buffer.get() == 0) {
			flags = null;
		}
		else {
			int n = BufferCodec.readCompactInt(buffer);
			// Rejecting a count above the remaining bytes caps the allocation; for example, a
			// count of 500 with 12 bytes left throws at once.
			if (n < 0 || n > buffer.remaining()) {
				throw new BufferUnderflowException();
			}
			flags = new boolean[n];
			for (int i = 0; i < n; ++i) {
				boolean flag;
				flag = BufferCodec.readBoolean(buffer);
				flags[i] = flag;
			}
		}

		// checked: boolean

		checked = BufferCodec.readBoolean(buffer);

		// elementKey: ElementKey

		if (buffer.get() == 0) {
			elementKey = null;
		}
		else {
			elementKey = ElementKey.createFromData(buffer);
		}

		// names: String[]

		if (buffer.get() == 0) {
			names = null;
		}
		else {
			int n = BufferCodec.readCompactInt(buffer);
			// n strings are bounded by the bytes left in the same way as the flags count, which
			// keeps a malformed count from allocating a huge array.
			if (n < 0 || n > buffer.remaining()) {
				throw new BufferUnderflowException();
			}
			names = new String[n];
			for (int i = 0; i < n; ++i) {
				String name;
				name = BufferCodec.readUtf16String(buffer);
				names[i] = name;
			}
		}
	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;

		// flags: boolean[]

		if (flags == null) {
			buffer.put((byte) 0);
		}
		else {
			buffer.put((byte) 1);
			BufferCodec.putVarInt(flags.length, buffer);
			for (boolean flag : flags) {
				BufferCodec.putBoolean(flag, buffer);
			}
		}

		// checked: boolean

		BufferCodec.putBoolean(checked, buffer);

		// elementKey: ElementKey

		if (elementKey == null) {
			buffer.put((byte) 0);
		}
		else {
			buffer.put((byte) 1);
			elementKey.toBytes(buffer);
		}

		// names: String[]

		if (names == null) {
			buffer.put((byte) 0);
		}
		else {
			buffer.put((byte) 1);
			BufferCodec.putVarInt(names.length, buffer);
			for (String name : names) {
				BufferCodec.writeUtf16String(name, buffer);
			}
		}
	}

	// **************************************

	@Override
	public String toString() {
		String result = super.toString();
		if (flags != null) {
			result += "\t\tboolean[" + flags.length + "]:\n";
			for (boolean flag : flags) {
				result += "\t\t\tvar4: " + flag + "\n";
			}
		}
		result += "\t\tboolean4: " + checked + "\n";
		result += "\t\telementkey1: " + elementKey + "\n";
		if (names != null) {
			result += "\t\tString[" + names.length + "]:\n";
			for (String name : names) {
				result += "\t\t\tvar5: " + name + "\n";
			}
		}
		return result;
	}
}
