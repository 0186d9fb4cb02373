/*
 * A type code 32 message that can only be built from a ByteBuffer, and whose encoding holds the
 * base fields and an optional HashKey. As a HashKeyFragmentFlagHandler it turns the fragment list
 * and flag it receives into a FragmentArrayFlagMessage.
 */
package messages5;

import handlers.HashKeyFragmentFlagHandler;
import fragments.FragmentList;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartitioningKey;

import java.nio.ByteBuffer;

public class HashKeyFragmentFlagMessage extends BaseMessage implements HashKeyFragmentFlagHandler {
	private HashKey hashKey;

	private FragmentArrayFlagMessage fragmentWithFlag;

	@Override
	public byte getType() {
		return 32;
	}

	@Override
	public void setFragment(FragmentList fragment, boolean flag) {
		// Each call replaces the previous value.
		this.fragmentWithFlag = new FragmentArrayFlagMessage(fragment, flag);
	}

	@Override
	public PartitioningKey getResult() {
		// The partitioning key always comes from hashKey, whatever has been passed to setFragment.
		return new PartitioningKey(this.hashKey);
	}

	public HashKeyFragmentFlagMessage(ByteBuffer b) {
		super(b);
		assert b != null;
		// A zero byte leaves hashKey null. Otherwise HashKey.createFromData reads the key that
		// toBytes wrote after its 1 byte.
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
