/*
 * Index entry read from a buffer as a link, item counters, a block level and a size, and written
 * back through the base class writeTo.
 */
package pages;

import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.publik.IndexEntry;
import com.lanladex.common.publik.ItemCounters;

import java.nio.ByteBuffer;
import java.util.Comparator;

public class SortedPage extends IndexEntry {
    public SortedPage(ElementLink link, ItemCounters getCounters, int blockLevel, int size) {
		super(link, getCounters, blockLevel, size);
	}

    public void toBytes(ByteBuffer writeBuffer) {
		super.writeTo(writeBuffer);
	}
	
	/**
	 * The two ints follow the link and counters in this fixed order.
	 */
	public static SortedPage deserialize(ByteBuffer buffer) {
		ElementLink link = ElementLink.read(buffer);
		ItemCounters getCounters = ItemCounters.read(buffer);
		int blockLevel = buffer.getInt();
		int size = buffer.getInt();
		return new SortedPage(link, getCounters, blockLevel, size);
	}

    /**
     * One shared comparator instance that orders pages by descending position.
     */
    private static final Comparator PAGE_ORDER = new PageOrderComparator();

}
