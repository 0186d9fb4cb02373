/*
 * Message type 78 holding an element key and an optional array of FolderEntry items, with
 * getResult partitioning by that key. The layout shared by the ByteBuffer constructor and toBytes
 * is the base header, a presence-flagged key, then a presence byte, compact length and the
 * entries. The stamps field is not serialized. As a StampArrayCallback, onStampArray fills it by
 * wrapping the given tuples in an ElementStampsMessage.
 */
package app.messages3;

import app.element.FolderEntry;
import app.rpc.command.StampArrayCallback;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.storage.database.stamp.ElementStampTupel;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PostedItemsMessage extends BaseMessage implements
		StampArrayCallback {

	private ElementKey elementKey;

	private FolderEntry[] items;

	private ElementStampsMessage stamps;

	public PostedItemsMessage(ElementKey elementKey, FolderEntry[] items) {
		this.elementKey = elementKey;
		this.items = items;
	}

	public byte getType() {
		return 78;
	}

	public void onStampArray(ElementStampTupel[] t) {
		stamps = new ElementStampsMessage(t);
	}

	@Override
	public PartitioningKey getResult() {
		return new PartitioningKey(elementKey);
	}

	public PostedItemsMessage(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;
		{
			if (buffer.get() == 0) {
				elementKey = null;
			} else {
				elementKey = ElementKey.createFromData(buffer);
			}

			// arrays are written as a presence byte, a length, then the items
			if (buffer.get() != 0) {
				// checkedCount bounds the length before allocation, so a negative or oversized
				// value ends decoding with BufferUnderflowException instead of allocating a large
				// array.
				int count = checkedCount(BufferCodec.readCompactInt(buffer),
						buffer);
				items = new FolderEntry[count];
				for (int i = 0; i < count; i++) {
					items[i] = FolderEntry.readEntry(buffer);
				}
			} else {
				items = null;
			}
		}
	}

	/**
	 * The upper bound is the number of remaining bytes. For example, 3 bytes left and a length of
	 * 5 throws.
	 */
	private static int checkedCount(int count, ByteBuffer buffer) {
		if (count < 0 || count > buffer.remaining()) {
			throw new BufferUnderflowException();
		}
		return count;
	}

	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;
		if (elementKey == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			elementKey.toBytes(buffer);
		}

		if (items != null) {
			buffer.put((byte) 1);

			// Each item is written with its own toBytes and has no per-item presence byte, so a
			// null element throws NullPointerException here.
			BufferCodec.putVarInt(items.length, buffer);
			for (FolderEntry item : items) {
				item.toBytes(buffer);
			}
		} else {
			buffer.put((byte) 0);
		}
	}

	public String toString() {
		String result = super.toString();

		{
			result += "\t\telementkey1: " + elementKey + "\n";

			if (items != null) {
				result += "\t\tPostedItemReference[" + items.length + "]:\n";
				for (FolderEntry item : items) {
					result += "\t\t\tvar2: " + item + "\n";
				}
			}
		}

		return result;
	}
}
