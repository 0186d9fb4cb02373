package core;

import services.ServiceLocator;

import app.backup.BackupManager;
import app.backup.NodeTable;
import app.net.settings.NetworkTuningSettings;
import app.session2.NetworkSession;
import app.settings2.SettingsContext;
import app.storage.StorageNodeConnection;

import bus.MessageBus;

import com.lanladex.common.rmi.client.ConnectionStatus;
import com.lanladex.data.net.internal.channel.UdpChannelBinder;

import events.ChangeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The network of the running program, built from the connection settings: the message bus on
 * the UDP channel at the configured bind address and port, the session with the network, the
 * connection to storage nodes, and the state of the server connection.
 */
public class NetworkEnvironment implements ServiceContext, Environment {

	private final BackupManager backupManager;

	private final MessageBus messageBus;

	private final NetworkSession session;

	private final StorageNodeConnection storage;

	private final ConnectionStatus connectionStatus = new ConnectionStatus();

	private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();

	public NetworkEnvironment(SettingsContext settings, BackupManager backupManager) {
		this.backupManager = backupManager;
		NetworkTuningSettings network = settings.getSettings().getNetworkSettings();
		this.messageBus = new MessageBus(network, new UdpChannelBinder(network, false));
		this.session = new NetworkSession(messageBus, backupManager, settings, false, false);
		this.storage = new StorageNodeConnection(session, messageBus.getThreadPool(), settings);
	}

	/**
	 * Starts receiving and sending on the bus.
	 */
	public void start() {
		messageBus.start();
		session.start();
	}

	public MessageBus getMessageBus() {
		return messageBus;
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	/**
	 * Tells the listeners that the servers changed.
	 */
	public void fireServerChanged() {
		for (ChangeListener listener : listeners)
			listener.onServerChanged();
	}

	public ConnectionStatus getConnectionStatus() {
		return connectionStatus;
	}

	/**
	 * The state of the server connection of the registered network, which the clients of the
	 * servers report to; null while there is none.
	 */
	public static ConnectionStatus getServerStatus() {
		ServiceContext context = ServiceLocator.find(ServiceContext.class);
		return context == null ? null : context.getConnectionStatus();
	}

	public NetworkSession getNetwork() {
		return session;
	}

	public NetworkSession getTransportConfig() {
		return session;
	}

	public MessageBus getNodeConfig() {
		return messageBus;
	}

	public MessageBus getFragmentStore() {
		return messageBus;
	}

	public NodeTable getNodeTable() {
		return backupManager.getNodeTable();
	}

	public StorageNodeConnection getWorkerPool() {
		return storage;
	}
}
