/*
 * Sends a status TickMessage to the machine server from its own thread. Three seconds after
 * construction, and then every thirty seconds, it gathers traffic rates, storage use and loss
 * rates, builds the message and sends it over the session's transport. A failed send is reported
 * and retried at the next interval with the same tick number. An interrupt ends the thread.
 */
package app.tick;

import app.fragments.FragmentStore;

import app.dispatch.TrafficStats;
import app.logging.ErrorReporter;
import app.session2.NetworkSession;
import app.session2.NodeFinder;
import preferences.Settings;
import app.storage.StorageNodeConnection;

import com.lanladex.common.addresses.EServerType;
import com.lanladex.common.addresses.NoAddressAvailableException;
import com.lanladex.common.addresses.ServerInfoManager;
import com.lanladex.common.data.SimpleAddress;
import com.lanladex.common.exception.NotConnectedToNetworkException;

import java.io.IOException;

import solrira.exception.DatabaseClosedDatabaseException;

public class TickSender extends Thread {
	private final StorageNodeConnection sm;
	private final NetworkSession session;
	private final NodeFinder nodeFinder;
	private final ServerInfoManager serverContainer;
	/**
	 * Counts successful sends. Only run changes it.
	 */
	private int tickNr = 0;

	public TickSender(final StorageNodeConnection sm, final NodeFinder nodeFinder, final NetworkSession session) {
		super("TickSender");

		this.sm = sm;
		this.nodeFinder = nodeFinder;
		this.session = session;
		serverContainer = ServerInfoManager.getInstance();

		// The thread starts as soon as the object is constructed, so every field must be assigned
		// before this call.
		start();
	}

	@Override
	public void run() {
		try {
			Thread.sleep(3000L);
			while (true) {
				try {
					final TrafficStats stats = Settings.getInstance().getConfig().getStatistics().getStatistics();
					final int currentUploadRate = stats.getCurrentOut();
					final int currentDownloadRate = stats.getCurrentIn();
					int currentStoredData = 0;
					int storageSize = 0;

					// If the storage database is closed or requireStorage returns null, stored
					// data and storage size are sent as zero.
					try {
						final FragmentStore dsRuntime = sm.requireStorage();

						if (dsRuntime != null) {
							// Both values are divided by 1048576 and truncated, so 3145728 becomes
							// 3.
							currentStoredData = (int) (dsRuntime.getOccupation() / 1048576L);
							storageSize = (int) (dsRuntime.capacity() / 1048576L);
						}
					}
					catch (final DatabaseClosedDatabaseException e) {
					}

					final double inputLossRate = Settings.getInstance().getConfig().getStatistics().getOwner().getLossEventRate();
					final double outputLossRate = Settings.getInstance().getConfig().getStatistics().getSampler().getLossEventRate();

					final TickMessage tickMessage = new TickMessage(session.getMachineId(), nodeFinder.getNodeId(), session.getRemoteNode(), currentUploadRate, currentDownloadRate, currentStoredData, storageSize, tickNr, inputLossRate, outputLossRate);
					tickMessage.setCanDownload(canDownload());
					tickMessage.setLimited(!Settings.getInstance().getConfig().getStatistics().isAvailable());
					// The server address is looked up from ServerInfoManager on every tick, so a
					// changed address is used at the next send. The port is fixed at 50014.
					final SimpleAddress sa = new SimpleAddress(serverContainer.getServerInfo(EServerType.MACHINE).getAddress().getAddressBytes(), 50014);
					final app.net.address.SimpleAddress address = new app.net.address.SimpleAddress(sa, (byte) 0);
					session.getTransport().send(address, tickMessage);

					// Reached only when the send did not throw, so a failed tick's number is
					// reused.
					tickNr++;
				}
				catch (final IOException e) {
					ErrorReporter.reportError(e);
				}
				catch (final NoAddressAvailableException e) {
					ErrorReporter.reportError(e);
				}
				catch (NotConnectedToNetworkException ex) {
					ErrorReporter.getLogger().warning("Could not send tick due to " + ex.toString());
				}

				Thread.sleep(30000L);
			}
		}
		catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}


	/**
	 * True only when session throughput is below 0.6 and the storage connection reports free
	 * space. It is evaluated anew for each tick.
	 */
	public boolean canDownload() {
		if (session.getThroughput() < 0.6 && sm.hasSpace()) {
			return true;
		}
		return false;
	}
}
