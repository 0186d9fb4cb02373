/*
 * Orders link entries by their records' payload names using FileName.compareNames; LinkList keeps
 * its array sorted with it.
 */
package app.element3;

import java.util.Comparator;

class LinkComparator implements Comparator {


	public int compareLinks(LinkEntry l1, LinkEntry l2) {
		return l1.getElement().getPayload().compareNames(l2.getElement().getPayload());
	}

	public int compare(Object o1, Object o2) {
		return compareLinks((LinkEntry) o1, (LinkEntry) o2);
	}


}
