/*
 * Container built straight from a buffer. readEntries reads a given number of SortedPage records
 * in a row from a buffer into a new array.
 */
package pages;

import com.lanladex.common.publik.Container;

import java.nio.ByteBuffer;

public class PageArray extends Container {
	public PageArray(ByteBuffer buffer) {
		super(buffer);
	}

    public static PageArray deserialize(ByteBuffer buffer) {
		return new PageArray(buffer);
	}

	public SortedPage[] readEntries(int length, ByteBuffer buffer) {
		// A length of 0 returns an empty array and reads nothing.
		SortedPage[] entries = new SortedPage[length];
		for (int i = 0; i < entries.length; i++) {
			entries[i] = SortedPage.deserialize(buffer);
		}
		return entries;
	}
}
