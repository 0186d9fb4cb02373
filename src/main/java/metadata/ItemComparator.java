/*
 * Comparator that casts both arguments to IndexEntry and uses their compareTo; any other argument
 * type throws ClassCastException.
 */
package metadata;

import com.lanladex.common.publik.IndexEntry;

import java.util.Comparator;

class ItemComparator implements Comparator {

   public int compareItems(IndexEntry o1, IndexEntry o2) {
      return o1.compareTo(o2);
   }

   public int compare(Object o1, Object o2) {
      return compareItems((IndexEntry) o1, (IndexEntry) o2);
   }

}
