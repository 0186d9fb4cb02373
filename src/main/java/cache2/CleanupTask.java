package cache2;

import app.logging.ErrorReporter;
import app.scheduling.Scheduler;

import com.lanladex.common.exception.CacheFullException;

import java.io.IOException;

class CleanupTask implements Runnable {
	final DiskCache cache;
	CleanupTask(DiskCache cache) {
		this.cache = cache;
	}
	
	public void run() {
		// check for zero free bytes to see if the cache is full and evict
		// if necessary
		try {
			// Asking for zero bytes only evicts once free space has dropped below zero.
			cache.ensureFreeSpace(0);
		} catch (CacheFullException e) {
			ErrorReporter.getLogger().info(e.toString());
		} catch (IOException e) {
			ErrorReporter.getLogger().info(e.toString());
		}
		// Rescheduled after every run, including failed ones, keeping the ten-minute cycle.
		Scheduler.schedulePatient(10 * 60 * 1000, this);
	}
}
