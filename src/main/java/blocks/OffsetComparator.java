/*
 * Orders OffsetItem entries by their offset, largest first.
 */
package blocks;

import com.lanladex.common.publik.IndexEntry;

import java.util.Comparator;

class OffsetComparator implements Comparator {
    public int compareOffsets(IndexEntry o1, IndexEntry o2) {
        long offset = ((OffsetItem) o1).offset;
        long offset2 = ((OffsetItem) o2).offset;
        // For example, offsets 10 and 20 give 1, so the item with 20 sorts before the one with 10;
        // equal offsets give 0.
        if (offset2 > offset)
            return 1;
        if (offset == offset2)
            return 0;

        return -1;
    }

    /**
     * Both arguments must be OffsetItem instances, or the casts throw ClassCastException.
     */
    public int compare(Object o, Object o1) {
        return compareOffsets((IndexEntry) o, (IndexEntry) o1);
    }
}
