/*
 * Orders PublicItem entries by descending position: with positions 5 and 9, compare returns 1, so
 * 9 sorts first.
 */
package app.publicdata;

import com.lanladex.common.publik.IndexEntry;

import java.util.Comparator;

class PublicItemComparator implements Comparator {
	public int compareByValue (IndexEntry one, IndexEntry two) {
		long r1 = ((PublicItem) one).getPosition ();
		long r2 = ((PublicItem) two).getPosition ();

		if (r2 > r1)
			return 1;
		else if (r1 == r2)
			return 0;
		else
			return -1;
	}

	public int compare (Object o1, Object o2) {
		return compareByValue ((IndexEntry) o1, (IndexEntry) o2);
	}
}
