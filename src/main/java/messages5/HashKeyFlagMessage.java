/*
 * Pairs a HashKey with a boolean under type code 31, and dispatch passes both to setFlagged on a
 * HashKeyFlagHandler. The encoding writes the flag first, then a presence byte, then the key, so a
 * null key comes back as null.
 */
package messages5;

import handlers.HashKeyFlagHandler;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.tools.BufferCodec;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class HashKeyFlagMessage extends ProtocolMessage {
	public HashKeyFlagMessage(HashKey hashKey, boolean flag) {
		this.hashKey = hashKey;
		this.flag = flag;
	}

	private HashKey hashKey;

	private boolean flag;

	@Override
	public void dispatch(Object target) {
		((HashKeyFlagHandler) target).setFlagged(this.hashKey, this.flag);
	}

	@Override
	public byte getType() {
		return  31;
	}

	public HashKeyFlagMessage(ByteBuffer b) {
		super(b);
		assert b != null;
		// The flag comes before the key here, as it does in toBytes, even though the constructor
		// takes the key first. If the two reads were swapped, the flag byte would be taken for the
		// key's presence byte.
		this.flag = BufferCodec.readBoolean(b);
		if (b.get() == 0)
			this.hashKey = null;
		else
			this.hashKey = HashKey.createFromData(b);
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
	}

	@Override
	public String toString() {
		String s = super.toString();
		s = String.valueOf(s) + "\t\tboolean1: " + this.flag + "\n";
		s = String.valueOf(s) + "\t\thashkey0: " + this.hashKey + "\n";
		return s;
	}
}
