/*
 * A type code 52 message built only from a ByteBuffer, carrying an optional HashKey that getResult
 * turns into a PartitioningKey. As a HashKeyFragmentHolderHandler it wraps a received fragment
 * list in a FragmentArrayQueryMessage.
 */
package messages5;

import handlers.HashKeyFragmentHolderHandler;
import fragments.FragmentList;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartitioningKey;

import java.nio.ByteBuffer;

public class HashKeyFragmentHolderMessage extends BaseMessage implements HashKeyFragmentHolderHandler {
	private HashKey hashKey;

	private FragmentArrayQueryMessage fragmentHolder;

	@Override
	public byte getType() {
		return 52;
	}

	@Override
	public void setFragment(FragmentList fragment) {
		// Each call replaces the previous holder.
		this.fragmentHolder = new FragmentArrayQueryMessage(fragment);
	}

	@Override
	public PartitioningKey getResult() {
		return new PartitioningKey(this.hashKey);
	}

	public HashKeyFragmentHolderMessage(ByteBuffer b) {
		super(b);
		assert b != null;
		// The presence byte mirrors toBytes: 0 means null, and 1 is followed by the key's bytes.
		if (b.get() == 0)
			this.hashKey = null;
		else
			this.hashKey = HashKey.createFromData(b);
	}

	@Override
	public void toBytes(ByteBuffer b) {
		super.toBytes(b);
		assert b != null;
		if (this.hashKey == null)
			b.put((byte) 0);
		else {
			b.put((byte) 1);
			this.hashKey.toBytes(b);
		}
	}

	@Override
	public String toString() {
		String s = super.toString();
		s = String.valueOf(s) + "\t\thashkey1: " + this.hashKey + "\n";
		return s;
	}
}
