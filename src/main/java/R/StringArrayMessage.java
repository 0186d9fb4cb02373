/*
 * Request message with type id 6 that carries an optional ElementKey, an optional String array and
 * an optional boolean array. It can be built from those values directly or read from a ByteBuffer;
 * on the wire the order is flags, key, names, after the base class's part, and toBytes writes the
 * same order. A Bundle passed to onTag is wrapped in a RelatedTagsAnswer and held only in memory.
 */
package R;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.tools.BufferCodec;
import app.model.Bundle;
import search.api.TagListener;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class StringArrayMessage extends BaseRequest implements TagListener {
	private ElementKey elementKey;

	private String[] names;

	private boolean[] flags;

	private RelatedTagsAnswer payload;

	/**
	 * Stores the given array references as they are, so later changes the caller makes to names or
	 * flags show up in this message.
	 */
	public StringArrayMessage(ElementKey elementKey, String[] names, boolean[] flags) {
		this.elementKey = elementKey;
		this.names = names;
		this.flags = flags;
	}

	@Override
	public byte getType() {
		// Matches case 6 in MessageFactory.decodeMessage.
		return 6;
	}

	@Override
	public void onTag(Bundle bundle) {
		payload = new RelatedTagsAnswer(bundle);
	}

	@Override
	public PartitioningKey getResult() {
		// Always throws NotPossibleException.
		throw new NotPossibleException();
	}

	// **************************************

	public StringArrayMessage(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;

		// flags: boolean[]

		if (buffer.get() == 0) {
			flags = null;
		}
		else {
			int n = BufferCodec.readCompactInt(buffer);
			// With at most the remaining byte count allowed, a count of 100 with 10 bytes left
			// throws BufferUnderflowException before the array is allocated.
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
		result += "\t\telementkey1: " + elementKey + "\n";
		// A null names array prints nothing, while an empty one prints a String[0] header.
		if (names != null) {
			result += "\t\tString[" + names.length + "]:\n";
			for (String name : names) {
				result += "\t\t\tvar5: " + name + "\n";
			}
		}
		return result;
	}
}
