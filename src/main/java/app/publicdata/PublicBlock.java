/*
 * A Container whose entries are PublicItem objects: readEntries decodes the requested number of
 * items one after another from the buffer's current position.
 */
package app.publicdata;

import com.lanladex.common.publik.Container;

import java.nio.ByteBuffer;

public class PublicBlock extends Container {
	public PublicBlock(ByteBuffer buffer) {
		super(buffer);
	}

	public static PublicBlock readBlock(ByteBuffer buffer) {
		return new PublicBlock(buffer);
	}

	@Override
	public PublicItem[] readEntries(int count, ByteBuffer buffer) {
		PublicItem[] entries = new PublicItem[count];

		for (int i = 0; i < count; ++i)
			entries[i] = PublicItem.readItem(buffer);

		return entries;
	}
}
