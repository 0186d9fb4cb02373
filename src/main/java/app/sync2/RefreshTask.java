package app.sync2;

/**
 * Retries update registration only. Fetches are not restarted.
 */
class RefreshTask implements Runnable {
	final ElementSynchronizer owner;

	RefreshTask(final ElementSynchronizer newParent) {
		owner = newParent;
	}

	public void run() {
		owner.registerForUpdates();
	}
}
