/*
 * A type code 40 message built only from a ByteBuffer, carrying an optional HashKey that getResult
 * uses as its PartitioningKey. As a HashKeyFragmentRangeHandler it gathers a fragment list, a long
 * rest value and fragmentation parameters into a single FragmentStoreMessage.
 */
package messages5;

import handlers.HashKeyFragmentRangeHandler;
import fragments.FragmentList;
import com.lanladex.common.data.FragmentationParameters;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartitioningKey;

import java.nio.ByteBuffer;

public class HashKeyFragmentRangeMessage extends BaseMessage implements HashKeyFragmentRangeHandler {
	private HashKey hashKey;

	private FragmentStoreMessage fragmentRange;

	@Override
	public byte getType() {
		return 40;
	}

	@Override
	public void setFragmentRange(FragmentList fragment, long rest, FragmentationParameters fragmentationParameters) {
		// The three arguments are passed on in the order they arrive, and each call replaces the
		// previous FragmentStoreMessage.
		this.fragmentRange = new FragmentStoreMessage(fragment, rest, fragmentationParameters);
	}

	@Override
	public PartitioningKey getResult() {
		return new PartitioningKey(this.hashKey);
	}

	public HashKeyFragmentRangeMessage(ByteBuffer b) {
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
