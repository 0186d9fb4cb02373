package server;

import app.backup.BackupManager;
import app.backup.NodeTable;
import app.messaging.MessageDispatcher;
import app.messaging.MessageFactory;
import app.monitoring.NodeListener;
import app.net.address.Address;
import app.net.settings.NetworkTuningSettings;
import app.net.settings.SessionSettings;
import app.services.SessionProvider;
import app.session2.NetworkSession;
import app.session2.NodeFinder;
import app.settings.PreferenceStore;
import app.settings.UserDirectories;
import app.settings2.SettingsContext;
import app.storage.PacketDispatcher;
import app.storage.StorageNodeConnection;

import bus.MessageBus;

import com.lanladex.common.data.NodeId;
import com.lanladex.common.exception.NotConnectedToNetworkException;
import com.lanladex.data.net.internal.channel.ConnectionAddressing;
import com.lanladex.data.net.internal.channel.UdpChannelBinder;
import com.lanladex.platform.LanladexInfo;

import fec.callback.BlockCallback;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import net.peer.DataRequestMessage;
import protocol.Listener;
import services.ServiceLocator;
import solrira.exception.BasicFileOperationDatabaseException;
import solrira.exception.DatabaseClosedDatabaseException;
import transfer.DataSource;
import transfer.SendableTransfer;
import transfer2.CommandHost;

/**
 * Stand-in (not the service's code) for the storage nodes of the network: one node on this
 * machine, at 127.0.0.1 and the UDP port {@link #PORT}. It runs the program's own storage-node
 * code (the message bus, the session, PacketDispatcher and FragmentStore) with settings of its own
 * in memory and its fragments under DIR/node. Its node id is a reserved one, as a FRAGMENT server
 * has, and as such it also answers a client's data request (DataRequestMessage) with the
 * fragment's blocks. It also answers the pings of a client that looks
 * for a node to reach the network through (MACHINE hands its address out as the node list).
 */
public class StorageNodes implements SessionProvider, core.Environment
{
	public static final int PORT = 38090;

	/**
	 * The node's id: a reserved one, as the FRAGMENT servers have, since a server upload places
	 * its fragments on them.
	 */
	public static final NodeId NODE_ID = new NodeId(PORT << NodeId.RESERVED_BITS);

	private final MessageBus bus;
	private final NetworkSession session;
	private final StorageNodeConnection node;
	private final BackupManager backup;
	/** The transfer serving each data request, by the client's address and the request's reference. */
	private final Map<String, SendableTransfer> serving = new HashMap<String, SendableTransfer>();

	public StorageNodes(File dir) throws IOException, InterruptedException
	{
		final File root = new File(dir, "node");
		root.mkdirs();
		final Map<String, Object> values = new HashMap<String, Object>();
		// the node's data lives under its own folder
		values.put("GeneralSettings", new SessionSettings() {
			public String getPrimaryAddress()
			{
				return root.getPath();
			}
		});
		final PreferenceStore store = new PreferenceStore() {
			public void setProperty(String key, Object value)
			{
				values.put(key, value);
			}

			public Object getProperty(String key)
			{
				return values.get(key);
			}

			public void close()
			{
			}
		};
		LanladexInfo info = new LanladexInfo(new String[] { "-basepath", root.getPath(), "-noupdate" });
		final preferences.Settings settings = new preferences.Settings(store, info);
		final UserDirectories dirs = new UserDirectories(null, settings, info);
		SettingsContext context = new SettingsContext() {
			public PreferenceStore getDatabase()
			{
				return store;
			}

			public preferences.Settings getSettings()
			{
				return settings;
			}

			public UserDirectories getManager()
			{
				return dirs;
			}

			public void save()
			{
			}
		};
		NetworkTuningSettings network = settings.getNetworkSettings();
		network.setBindAddress("127.0.0.1");
		network.setLocalPort(PORT);
		bus = new MessageBus(network, new UdpChannelBinder(network, true));
		new ConnectionAddressing(bus, network);
		backup = new BackupManager(context);
		// the node is not this process's machine
		ServiceLocator.unregister(backup);
		session = new NetworkSession(bus, backup, context, true, true);
		node = new StorageNodeConnection(session, bus.getThreadPool(), context);
		CommandHost requests = new CommandHost();
		MessageFactory transfers = new MessageFactory(settings, requests, bus);
		session.setHandler(new MessageDispatcher(requests), 0);
		NodeFinder nodeId = new NodeFinder(this, backup.getKeyStore(), settings) {
			public void run()
			{
				// the node's id is its own; it tells no server about itself
			}

			public NodeId getNodeId()
			{
				return NODE_ID;
			}
		};
		final PacketDispatcher peers = new PacketDispatcher(node, session, nodeId, requests, transfers);
		session.setHandler(new BlockCallback() {
			public void handleBlock(Listener receiver, Address from, ByteBuffer packet)
			{
				if (packet.get(packet.position()) == -40) {
					serve(transfers, from, new DataRequestMessage(packet));
				} else {
					peers.handleBlock(receiver, from, packet);
				}
			}
		}, 1);
		try {
			node.openStorage(context);
		} catch (BasicFileOperationDatabaseException e) {
			throw new IOException(e);
		}
		bus.start();
		session.start();
	}

	/**
	 * As a FRAGMENT server: a data request (a client's server transfer) is answered with the
	 * fragment's blocks from the store, sent as a storage node sends a fragment it is asked for. A
	 * request the client sends again (same address and reference) while its transfer runs is that
	 * transfer's, not a second one.
	 */
	private void serve(MessageFactory transfers, Address from, DataRequestMessage request)
	{
		String key = from + " " + request.getRef();
		// a stopped transfer's index is 0
		serving.values().removeIf(t -> t.getIndex() == 0);
		if (serving.containsKey(key)) {
			return;
		}
		try {
			DataSource fragment = node.requireStorage().openFragment(request.getKey());
			if (fragment != null) {
				serving.put(key, transfers.createTransfer(bus, fragment, request.getRegister(), from, request.getRef(), transfers.getRoutingTable().nextPeerRef(),
						request.getStartPos(), request.getDataRate(), null, 2));
			}
		} catch (BasicFileOperationDatabaseException e) {
			// the fragment is not here
		} catch (DatabaseClosedDatabaseException e) {
			// closed
		}
	}

	/**
	 * The addresses of the storage nodes, as a permission names its receivers.
	 */
	public Address[] getAddresses()
	{
		try {
			return new Address[] { bus.getOwnAddress() };
		} catch (NotConnectedToNetworkException e) {
			throw new IllegalStateException(e);
		}
	}

	public NetworkSession getSession()
	{
		return session;
	}

	public MessageBus getTransport()
	{
		return bus;
	}

	public BackupManager getBackupManager()
	{
		return backup;
	}

	public void addListener(NodeListener listener)
	{
	}

	public MessageBus getFragmentStore()
	{
		return bus;
	}

	public NodeTable getNodeTable()
	{
		return backup.getNodeTable();
	}

	public StorageNodeConnection getWorkerPool()
	{
		return node;
	}

	public void close()
	{
		bus.stop();
		node.closeStorage();
	}
}
