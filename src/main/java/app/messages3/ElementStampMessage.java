/*
 * Carries an element key and an int count as message type 10, and routes by a partitioning key
 * built from that element key. On the wire the key sits behind a presence byte and is followed by
 * the count. As a StampListCallback, it can also collect a reply, which stays in memory only.
 */
package app.messages3;

import app.rpc.command.StampListCallback;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.storage.database.stamp.ElementStampTupel;

import java.nio.ByteBuffer;

public class ElementStampMessage extends BaseMessage implements StampListCallback {

	private ElementKey elementKey;
	private int count;
	/**
	 * Filled only by onStamps. Neither toBytes, the buffer constructor nor toString touch it, so
	 * it does not survive a round trip through a buffer.
	 */
	private ElementStampsMessage2 stamps;
	
	public ElementStampMessage(ElementKey elementKey, int count) {
		this.elementKey = elementKey;
		this.count = count;
	}
	
	@Override
	public byte getType() {
		return 10;
	}

	public void onStamps(ElementKey key, int i, ElementStampTupel[] tupels) {
		stamps = new ElementStampsMessage2(key, i, tupels);
	}
	
	@Override
	public PartitioningKey getPartitioningKey() {
		return new PartitioningKey(elementKey);
	}

	public ElementStampMessage(ByteBuffer buffer) {
		super(buffer);
		assert (buffer != null);
		if (buffer.get() == 0) {
			elementKey = null;
		} else {
			elementKey = ElementKey.createFromData(buffer);
		}
		// The count is read after the key section even when the key is absent, which matches the
		// write order in toBytes.
		count = BufferCodec.readIntValue(buffer);
	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert (buffer != null);
		if (elementKey == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			elementKey.toBytes(buffer);
		}
		BufferCodec.putInt(count, buffer);
	}

	@Override
	public String toString() {
		String result = super.toString();
		result = result + "\t\telementkey1: " + this.elementKey + "\n";
		result = result + "\t\tint2: " + this.count + "\n";
		return result;
	}
}
