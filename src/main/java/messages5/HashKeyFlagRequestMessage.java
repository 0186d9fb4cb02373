/*
 * A request under type code 30 whose encoding is only the base fields plus an optional HashKey. It
 * also implements HashKeyFlagHandler, so a HashKeyFlagMessage dispatched to it is rebuilt into the
 * flagged field.
 */
package messages5;

import handlers.HashKeyFlagHandler;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartitioningKey;

import java.nio.ByteBuffer;

public class HashKeyFlagRequestMessage extends BaseMessage implements HashKeyFlagHandler {
	public HashKeyFlagRequestMessage(HashKey hashKey) {
		this.hashKey = hashKey;
	}

	private HashKey hashKey;

	private HashKeyFlagMessage flagged;

	@Override
	public byte getType() {
		return 30;
	}

	@Override
	public void setFlagged(HashKey hashKey, boolean flag) {
		// Each call replaces any reply stored earlier. The stored key comes from the reply and may
		// differ from this request's hashKey.
		this.flagged = new HashKeyFlagMessage(hashKey, flag);
	}

	@Override
	public PartitioningKey getResult() {
		// Derived from the request's own key, not from the reply's key. A null hashKey is handed
		// unchanged to the PartitioningKey constructor.
		return new PartitioningKey(this.hashKey);
	}

	public HashKeyFlagRequestMessage(ByteBuffer b) {
		super(b);
		assert b != null;
		// Uses the same presence-byte scheme as toBytes: 0 means null, and 1 is followed by the
		// key's bytes.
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
