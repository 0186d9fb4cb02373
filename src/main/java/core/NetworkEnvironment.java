package core;

import services.ServiceLocator;

import app.backup.BackupManager;
import app.backup.NodeTable;
import app.messaging.MessageFactory;
import app.monitoring.NodeListener;
import app.net.address.Address;
import app.net.settings.NetworkTuningSettings;
import app.services.SessionProvider;
import app.session2.NetworkSession;
import app.session2.NodeFinder;
import app.settings2.SettingsContext;
import app.storage.PacketDispatcher;
import app.storage.StorageNodeConnection;

import bus.MessageBus;

import com.lanladex.application.ApplicationManager;
import com.lanladex.common.rmi.client.ConnectionStatus;
import com.lanladex.data.net.internal.channel.ConnectionAddressing;
import com.lanladex.data.net.internal.channel.ConnectionAnalysisThread;
import com.lanladex.data.net.internal.channel.UdpChannelBinder;

import events.ChangeListener;

import java.util.List;

import solrira.exception.BasicFileOperationDatabaseException;
import java.util.concurrent.CopyOnWriteArrayList;

import transfer2.CommandHost;

/**
 * The network of the running program, built from the connection settings: the message bus on
 * the UDP channel at the configured bind address and port, the session with the network, the
 * connection to storage nodes, and the state of the server connection. Started, it is a storage
 * node too: the packet dispatcher answers the peers' storage packets from the fragment store.
 */
public class NetworkEnvironment implements ServiceContext, Environment, SessionProvider, NodeListener {

	private final SettingsContext settings;

	private final BackupManager backupManager;

	private final UdpChannelBinder channel;

	private final MessageBus messageBus;

	private final NetworkSession session;

	private final StorageNodeConnection storage;

	private final ConnectionStatus connectionStatus = new ConnectionStatus();

	private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();

	/** the transfers of the storage connection until it is attached */
	private MessageFactory transfers;

	public NetworkEnvironment(SettingsContext settings, BackupManager backupManager) {
		this.settings = settings;
		this.backupManager = backupManager;
		NetworkTuningSettings network = settings.getSettings().getNetworkSettings();
		this.channel = new UdpChannelBinder(network, false);
		this.messageBus = new MessageBus(network, channel);
		// the analysis publishes the address this machine is reached at once the channel is bound
		channel.setListener(new ConnectionAnalysisThread(network, new ConnectionAddressing(messageBus)));
		this.session = new NetworkSession(messageBus, backupManager, settings, false, false);
		this.storage = new StorageNodeConnection(session, messageBus.getThreadPool(), settings);
	}

	/**
	 * Starts receiving and sending on the bus.
	 */
	public void start() {
		messageBus.start();
		// the storage connection and the dispatcher share one table of pending peer requests
		CommandHost requests = new CommandHost();
		transfers = new MessageFactory(preferences.Settings.getInstance(), session, requests);
		addListener(this);
		NodeFinder nodeFinder = new NodeFinder(this, backupManager.getKeyStore(), settings.getSettings());
		session.setHandler(new PacketDispatcher(storage, session, nodeFinder, requests, transfers), 1);
		try {
			storage.openStorage(settings);
			// the session looks for its node once the analysis of the bound channel gave the
			// address (at once on the test network); it waits at most a second for it
			channel.getChannel();
			for (int i = 0; i < 20 && !messageBus.isConnected(); i++)
				Thread.sleep(50);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (BasicFileOperationDatabaseException e) {
			ApplicationManager.handleFatal(e);
		}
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

	public NetworkSession getSession() {
		return session;
	}

	public MessageBus getTransport() {
		return messageBus;
	}

	public BackupManager getBackupManager() {
		return backupManager;
	}

	public void addListener(NodeListener listener) {
		session.getPinger().addListener(listener);
	}

	/**
	 * The storage connection is attached once the session has found its node, so that the
	 * fragment transfers, which wait for that (StorageNodeConnection.awaitReady), go out online.
	 */
	public synchronized void onNodeChanged(Address node) {
		if (transfers != null) {
			storage.attachSession(transfers, settings.getSettings().getDhtSettings());
			transfers = null;
		}
	}

	public void onNoNode() {
	}
}
