/*
 * Orders SortedPage entries by position, highest first.
 */
package pages;

import com.lanladex.common.publik.IndexEntry;

import java.util.Comparator;

class PageOrderComparator implements Comparator {
	
    public int compareOrder(IndexEntry o1, IndexEntry o2) {
        int pos1 = ((SortedPage)o1).getPosition();
        int pos2 = ((SortedPage)o2).getPosition();
        // Direct comparison avoids subtraction overflow. Positions 3 and 5 give 1, so 5 sorts
        // before 3.
        return pos2>pos1? 1 : pos1==pos2? 0 : -1;
    }

    public int compare(Object o1, Object o2) {
        return compareOrder((IndexEntry)o1, (IndexEntry)o2);
    }
    
}
