/*
 * Keeps recent downloads in a map and persists them to a cache store under a fixed name. run
 * saves, then reschedules itself after 60 seconds until dispose clears storage. save writes only
 * when changes are pending, keeping at most the 300 newest entries.
 */
package app.recent;

import app.scheduling.Scheduler;

import cache3.CacheStore;

import java.util.Arrays;
import java.util.HashMap;

public class RecentDownloadStore implements Runnable {
	public synchronized void run () {
		if (storage != null) {
			save();
			Scheduler.schedulePatient(60000L, this);
		}
	}

	public void save () {
		if (changes > 0 && storage != null) {
			RecentDownload[] list;
			RecentDownloadList l;

			synchronized (this) {
				// The list is built under the lock; the store call comes after this block.
				list = (RecentDownload[]) entries.values().toArray(new RecentDownload[entries.size()]);

				// keep only the newest entries
				if (list.length > MAX_ENTRIES) {
					// Sorting newest first makes the copied prefix the 300 most recent entries.
					Arrays.sort(list, new RecentDownloadComparator(this));
					RecentDownload[] temp = new RecentDownload[MAX_ENTRIES];
					System.arraycopy(list, 0, temp, 0, MAX_ENTRIES);
					list = temp;
				}

				l = new RecentDownloadList(list);
			}

			storage.store(STORE_NAME, l, true);
			// Cleared after storing, so a later save writes nothing until new changes are counted.
			changes = 0;
		}
	}

	public synchronized void dispose () {
		save();

		storage = null;
	}

	private CacheStore storage;
	private HashMap entries;
	private int changes;
	private static final int MAX_ENTRIES = 300;
	private static final String STORE_NAME = "RecentDownloads2";
}
