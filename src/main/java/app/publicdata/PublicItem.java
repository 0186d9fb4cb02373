/*
 * Index entry built from a link, counters, a position and a type. readItem decodes them, and
 * toBytes delegates to the inherited writeTo.
 */
package app.publicdata;

import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.publik.IndexEntry;
import com.lanladex.common.publik.ItemCounters;

import java.nio.ByteBuffer;
import java.util.Comparator;

public class PublicItem extends IndexEntry {
	private static final Comparator comparator = new PublicItemComparator ();

	public PublicItem(ElementLink link, ItemCounters counters, int position, int type) {
		super(link, counters, position, type);
	}

	@Override
	public void toBytes(ByteBuffer destination) {
		writeTo(destination);
	}

	public static PublicItem readItem(ByteBuffer buffer) {
		// Java evaluates arguments left to right, so link, counters, position and type are read in
		// that order.
		return new PublicItem (ElementLink.read(buffer),
				ItemCounters.read(buffer), buffer.getInt(), buffer.getInt());
	}
}
