/*
 * Fanout node with seven PageArray children, serialized as those seven children in order followed
 * by a long size.
 */
package pages;

import com.lanladex.common.publik.FanoutNode;

import java.nio.ByteBuffer;

public class PageBlock extends FanoutNode {
	public PageBlock(PageArray[] children, long size) {
		super(children, size);
	}

    public void toBytes(ByteBuffer writeBuffer) {
		// The count of seven is fixed on both sides; a children array with fewer entries throws on
		// write.
		for (int i = 0; i < 7; i++) {
			children[i].toBytes(writeBuffer);
		}
		writeSize(writeBuffer);
	}
	
	public static PageBlock deserialize(ByteBuffer buffer) {
		PageArray[] pageArrays = new PageArray[7];
		for (int i = 0; i < 7; i++) {
			pageArrays[i] = PageArray.deserialize(buffer);
		}
		// The size is read last, matching toBytes, which calls writeSize after the children.
		long size = buffer.getLong();
		return new PageBlock(pageArrays, size);
	}
}
