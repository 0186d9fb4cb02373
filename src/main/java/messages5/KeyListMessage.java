/*
 * Holds an array of KeyKey, a boolean and a HashKey under type code 56. The encoding order is the
 * flag, then an optional key, then an optional counted array. As a KeyListHandler it wraps a
 * received fragment list in a FragmentQueryMessage, and getResult derives the partitioning key
 * from hashKey.
 */
package messages5;

import handlers.KeyListHandler;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.tools.BufferCodec;
import fragments.FragmentList;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class KeyListMessage extends BaseMessage implements KeyListHandler {
	private KeyKey[] keyKeys;

	public KeyListMessage(KeyKey[] keyKeys, boolean flag, HashKey hashKey) {
		this.keyKeys = keyKeys;
		this.flag = flag;
		this.hashKey = hashKey;
	}

	private boolean flag;

	private HashKey hashKey;

	private FragmentQueryMessage keyListHolder;

	@Override
	public byte getType() {
		return 56;
	}

	@Override
	public void setKeyList(FragmentList fragment) {
		this.keyListHolder = new FragmentQueryMessage(fragment);
	}

	@Override
	public PartitioningKey getResult() {
		return new PartitioningKey(this.hashKey);
	}

	public KeyListMessage(ByteBuffer b) {
		super(b);
		assert b != null;
		this.flag = BufferCodec.readBoolean(b);
		if (b.get() == 0)
			this.hashKey = null;
		else
			this.hashKey = HashKey.createFromData(b);
		// A nonzero byte announces the array. A count follows, and after it the keys one by one.
		if (b.get() != 0) {
			int size = BufferCodec.readCompactInt(b);
			// The count is rejected before the array is allocated if it is negative or larger than
			// the bytes left. For example, a count of 10 with only 3 bytes remaining throws
			// BufferUnderflowException.
			if (size < 0 || size > b.remaining())
				throw new BufferUnderflowException();
			this.keyKeys = new KeyKey[size];
			for (int i = 0; i < size; ++i) {
				this.keyKeys[i] = KeyKey.createFromData(b);
			}
		} else
			this.keyKeys = null;
	}

	@Override
	public void toBytes(ByteBuffer b) {
		super.toBytes(b);
		assert b != null;
		BufferCodec.putBoolean(this.flag, b);
		if (this.hashKey == null)
			b.put((byte) 0);
		else {
			b.put((byte) 1);
			this.hashKey.toBytes(b);
		}
		// A null array writes a single 0 byte. An empty array writes 1 and then a count of 0, so
		// null and empty decode back to different values.
		if (this.keyKeys != null) {
			b.put((byte) 1);
			BufferCodec.putVarInt(this.keyKeys.length, b);
			KeyKey[] keys;
			int length = (keys = this.keyKeys).length;
			for (int i = 0; i < length; ++i) {
				KeyKey key = keys[i];
				key.toBytes(b);
			}
		} else
			b.put((byte) 0);
	}

	@Override
	public String toString() {
		String s = super.toString();
		s = String.valueOf(s) + "\t\tboolean2: " + this.flag + "\n";
		s = String.valueOf(s) + "\t\thashkey3: " + this.hashKey + "\n";
		// A null array adds no line at all, while an empty one adds a header showing length 0.
		if (this.keyKeys != null) {
			s = String.valueOf(s) + "\t\tKeyKey[" + this.keyKeys.length + "]:" + "\n";
			KeyKey[] keys;
			int length = (keys = this.keyKeys).length;
			for (int i = 0; i < length; ++i) {
				KeyKey key = keys[i];
				s = String.valueOf(s) + "\t\t\tvar2: " + key + "\n";
			}
		}
		return s;
	}
}
