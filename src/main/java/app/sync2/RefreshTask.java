/*
 * Scheduled retry that runs the owner's registerForUpdates once.
 */
package app.sync2;

class RefreshTask implements Runnable {
	final ElementSynchronizer owner;

	RefreshTask(final ElementSynchronizer synchronizer) {
		owner = synchronizer;
	}

	public void run() {
		owner.registerForUpdates();
	}
}
