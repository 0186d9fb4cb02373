package preferences;

import app.backup.BackupManager;
import app.content2.ContentService;
import app.net.NetworkServices;
import app.backup.NodeTable;
import app.net.settings.EndpointSettings;
import app.net.settings.NetworkTuningSettings;
import app.net.settings.TransferSettings;
import app.session2.NetworkSession;
import app.settings.PreferenceStore;
import app.storage.StorageNodeConnection;

import bus.MessageBus;

import com.lanladex.common.data.ClockSync;
import com.lanladex.loader.service.IApplicationInfo;

import com.lanladex.common.data.MachineId;
import com.lanladex.common.data.NodeId;
import online.OnlineTimeLog;
import services.ServiceLocator;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The settings of the program as the settings context holds them (the groups of
 * app.settings.Settings under the names the program asks for), and the machine's own values that
 * the backup manager keeps. getInstance returns the one the settings context holds.
 */
public class Settings extends app.settings.Settings {

	private final Clock clock = new Clock();

	private final SyncFolders syncFolders;

	private final UpdateSettings updateSettings;

	private final Preferences preferences;

	private final Set<NodeId> failedNodes = Collections.synchronizedSet(new HashSet<NodeId>());

	public Settings(PreferenceStore prefsStore, IApplicationInfo appInfo) {
		super(prefsStore, appInfo);
		syncFolders = new SyncFolders(prefsStore);
		updateSettings = new UpdateSettings(prefsStore);
		preferences = new Preferences(prefsStore);
	}

	/**
	 * @return the settings of the initialized settings context
	 */
	public static Settings getInstance() {
		return app.settings2.Settings.getSettings();
	}

	public static boolean isInitialized() {
		return app.settings2.Settings.isInitialized();
	}

	/**
	 * The network environment the upload jobs work in.
	 */
	public static core.Environment getEnvironment() {
		return ServiceLocator.lookup(core.Environment.class);
	}

	public static core.ServiceContext getServiceContext() {
		return ServiceLocator.lookup(core.ServiceContext.class);
	}

	/**
	 * The connection group: bind address, local port and the transfer rates.
	 */
	public NetworkTuningSettings getNetworkSettings() {
		return getConnectionSettings();
	}

	/**
	 * The port is the local port of the connection group.
	 */
	public NetworkTuningSettings getPortSettings() {
		return getConnectionSettings();
	}

	public EndpointSettings getStatusServerSettings() {
		return getStatusMonitorSettings();
	}

	/**
	 * The storage this machine offers for trading: its size limit.
	 */
	public TransferSettings getLimitSettings() {
		return getDhtSettings();
	}

	/**
	 * The fragment store's group, with its size limit.
	 */
	public TransferSettings getStorageLocation() {
		return getDhtSettings();
	}

	/**
	 * Applies the stored limits to the running program again, after the traders or the limits
	 * changed.
	 */
	public void reload() {
		if (NetworkServices.isInitialized())
			NetworkServices.getLimitHandler().reload();
	}

	public SyncFolders getSyncFolders() {
		return syncFolders;
	}

	public Clock getClock() {
		return clock;
	}

	// the machine's own values, kept by the backup manager

	public MachineId getMachineId() {
		return ServiceLocator.lookup(BackupManager.class).getMachineId();
	}

	/**
	 * The id of this machine, under the names its users ask for it by.
	 */
	public MachineId getLocalMachineId() {
		return getMachineId();
	}

	public MachineId getLocalMachine() {
		return getMachineId();
	}

	public MachineId getLocalOrigin() {
		return getMachineId();
	}

	public MachineId getAccount() {
		return getMachineId();
	}

	public MachineId getUserKey() {
		return getMachineId();
	}

	public MachineId getEncryptionSettings() {
		return getMachineId();
	}

	/**
	 * The backup manager, which holds this machine's keys and identity.
	 */
	public BackupManager getMachine() {
		return ServiceLocator.lookup(BackupManager.class);
	}

	public BackupManager getDefaultKeyPair() {
		return getMachine();
	}

	/**
	 * The connection that carries fragments to and from storage nodes.
	 */
	public StorageNodeConnection getStorageConnection() {
		return getEnvironment().getWorkerPool();
	}

	/**
	 * The session with the network, which tells whether it is online.
	 */
	public NetworkSession getNetworkMonitor() {
		return getServiceContext().getNetwork();
	}

	/**
	 * The message bus, with its bandwidth and traffic statistics.
	 */
	public MessageBus getConfig() {
		return getServiceContext().getMessageBus();
	}

	public MessageBus getNetwork() {
		return getServiceContext().getMessageBus();
	}

	public NetworkSession getNetworkStatus() {
		return getNetworkMonitor();
	}

	/**
	 * The content service, which tells whether the content servers are connected.
	 */
	public ContentService getConnectionState() {
		return ServiceLocator.getContentService();
	}

	/**
	 * True while an upload or download rate limit is set.
	 */
	public boolean isHonourLimits() {
		return getNetworkSettings().getOutRate() > 0 || getNetworkSettings().getInRate() > 0;
	}

	public NodeTable getNodeTable() {
		return ServiceLocator.lookup(BackupManager.class).getNodeTable();
	}

	public Preferences getPreferences() {
		return preferences;
	}

	public UpdateSettings getUpdateSettings() {
		return updateSettings;
	}

	/**
	 * The storage nodes an upload of a fragment failed on.
	 */
	public Set<NodeId> getNodeTracker() {
		return failedNodes;
	}

	/**
	 * The store of the traders' keys and of the hash range this machine stores for them.
	 */
	public BackupManager getKeyStore() {
		return ServiceLocator.lookup(BackupManager.class);
	}

	/**
	 * The time of the program: the local clock corrected by the offset to the servers' time.
	 */
	public static class Clock {
		public long currentTime() {
			return ClockSync.getTimeMillis();
		}
	}
}
