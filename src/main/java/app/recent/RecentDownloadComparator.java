/*
 * Comparator that puts newer RecentDownload entries first by time.
 */
package app.recent;

import java.util.Comparator;

class RecentDownloadComparator implements Comparator {
	RecentDownloadComparator(RecentDownloadStore r) {
		super();
		owner = r;
	}

	/**
	 * Orders newer downloads first.
	 */
	public int compareByTime(RecentDownload one, RecentDownload two) {
		// With one at 100 and two at 250, diff is 150 and the result is 1, so the older entry
		// sorts after.
		long diff = two.getTime() - one.getTime();

		if (diff > 0)
			return 1;
		else if (diff == 0)
			return 0;
		else
			return -1;
	}

	public int compare(Object o1, Object o2) {
		return compareByTime((RecentDownload) o1, (RecentDownload) o2);
	}

	final RecentDownloadStore owner;
}
