/*
 * Connects the client to storage peers for block downloads, block uploads, fragment streaming and
 * a local FragmentStore. attachSession must run before uploads and streaming, because it sets the
 * message factory, the routing table and the router and then wakes the threads blocked in
 * awaitReady. Each transfer takes a new sequence number or peer reference from the routing table,
 * sends a message and, when retryCount is positive, schedules a retry task that holds this
 * connection and the same sequence number. Storage is opened lazily and read through
 * requireStorage, hasSpace and isStorageOpen.
 */
package app.storage;

import com.lanladex.common.exception.NotConnectedToNetworkException;
import app.dispatch.HandlerRegistry;
import app.dht.stats.TimedDhtTransfer;
import app.fragments.FragmentStore;
import app.messaging.MessageFactory;
import app.net.address.Address;
import app.net.settings.TransferSettings;
import app.scheduling.Scheduler;
import app.session2.NetworkSession;
import app.settings2.SettingsContext;
import app.transfer2.ChunkDownload;
import com.lanladex.common.data.BitArray;
import com.lanladex.common.data.ContentKey;
import com.lanladex.data.dht.Abortable;
import com.lanladex.data.dht.DhtListener;
import com.lanladex.data.dht.RequestCallback;
import net.proxy.ConnectionRouter;
import net.peer.DataRequestMessage;
import net.peer.FragmentKeyMessage;
import net.peer.KeyMessage;
import net.peer.MessageRegistry;
import protocol.Channel2;
import solrira.exception.BasicFileOperationDatabaseException;
import solrira.exception.DatabaseClosedDatabaseException;
import transfer.ByteSource;
import transfer2.BufferedSequenceNumber;
import transfer2.PeerRef;
import transfer2.RequestHandler;
import routing.RoutingTable;

public class StorageNodeConnection {
	NetworkSession session;
	RoutingTable routingTable;
	/**
	 * Used both to set the rate mode and to size the upload timeout.
	 */
	private Channel2 timeoutPolicy;
	private MessageFactory transferFactory;
	private FragmentStore storage;
	private ConnectionRouter router;
	
	public StorageNodeConnection(NetworkSession session, Channel2 timeoutPolicy, SettingsContext settings) {
		this.session = session;
		this.timeoutPolicy = timeoutPolicy;
	}

	/**
	 * Synchronized because notifyAll needs this monitor; awaitReady waits on the same monitor.
	 */
	public synchronized void attachSession(MessageFactory transferFactory, TransferSettings trasnferSettings) {
		this.transferFactory = transferFactory;
		// The assert expects this to be the only call for this connection.
		assert routingTable == null;
		this.routingTable = transferFactory.getRoutingTable();
		// The handler for slot 2 is installed only when that slot is empty; the check and the set
		// run under the registry lock, so two attaches cannot both install one.
		synchronized(HandlerRegistry.LOCK) {
			if (HandlerRegistry.getMessagesFor(2) == null) {
				HandlerRegistry.setHandler(new MessageRegistry(), 2);
			}
		}
		this.router = new ConnectionRouter(session, trasnferSettings);
		// router is set before this wake-up, so threads in awaitReady see it non-null when
		// they re-check.
		this.notifyAll();
	}

	/**
	 * Repeated calls return the same store until closeStorage clears it.
	 */
	public FragmentStore openStorage(SettingsContext settings) throws InterruptedException, BasicFileOperationDatabaseException {
		if (storage == null) {
			storage = new FragmentStore(settings.getManager(), settings.getSettings().getStorageLocation());
		}
		return storage;
	}

	public void closeStorage() {
		if (storage != null) {
			storage.close();
			// Clearing the field lets the next openStorage create a new store.
			storage = null;
		}
	}

	public void setRateLimit(int rate) { 
		// For example, a rate of 5 sets mode 50.
		timeoutPolicy.setMode(rate * 10);
	}
	
	/////////////////////////////////////////	GET REQUEST	/////////////////////////////
	public int downloadBlock(ContentKey key, Address addr, FragmentResponder consumer, int retryCount, int retryTimeout) throws NotConnectedToNetworkException {
		BufferedSequenceNumber seqNumber = routingTable.nextSequenceNumber();				//here the routing table is called
		TimedDhtTransfer consumerWrapper = new TimedDhtTransfer(consumer);
		// The wrapper is registered before dispatch, so a reply that arrives quickly can find its
		// handler.
		routingTable.register(seqNumber, consumerWrapper);

		dispatchDownload(seqNumber, key, addr, consumerWrapper, retryCount, retryTimeout);
		
		return seqNumber.getNumber();
	}
	
	/**
	 * Sends directly through the session, without the router, so this path does not depend on
	 * attachSession having set the router.
	 */
	void dispatchDownload(BufferedSequenceNumber seqNumber, ContentKey key, Address addr, TimedDhtTransfer consumerWrapper,int retryCount, int retryTimeout) throws NotConnectedToNetworkException {
		KeyMessage msg = new KeyMessage(consumerWrapper, key, seqNumber);
		session.send(addr, msg, true);
		if(retryCount > 0) {
			Scheduler.scheduleCritical(retryTimeout, new GetRetryTask(this, seqNumber, key, addr, consumerWrapper, retryCount,retryTimeout));
		}
		
	} 
	
	
	
	
	//////////////////////////////////		PUT REQUEST		////////////////////////
	public RequestCallback uploadBlock(Address addr, ContentKey key, int off, int len, BitArray preferred, BitArray required, DhtListener l, int retryCount, int retryTimeout) throws NotConnectedToNetworkException {
		assert addr != null;
		
		BufferedSequenceNumber  seqNumber = routingTable.nextSequenceNumber();
		// The download's timeout comes from computeTimeout, and the object is returned to the
		// caller as the RequestCallback.
		ChunkDownload chunkDownload = transferFactory.createDownload(addr, seqNumber, null, off, preferred, required, len, l, 2, computeTimeout());
	
		
		dispatchUpload(key,len,required, seqNumber, addr, chunkDownload, retryCount, retryTimeout);
		
		return chunkDownload;
	}
	
	void dispatchUpload(ContentKey key, int off, BitArray offsetAnnounce, BufferedSequenceNumber seqNumber,Address addr, ChunkDownload chunkDownload, int retryCount, int retryTimeout) throws NotConnectedToNetworkException{
		// An offset of -1 is sent as 0.
		DataRequestMessage msg = new DataRequestMessage(key, seqNumber, chunkDownload.getRate(), (off == -1) ? 0 : off, offsetAnnounce);
		// Routing needs the router that attachSession sets.
		router.route(addr, chunkDownload, msg);
		if(retryCount > 0) {
			Scheduler.scheduleCritical(retryTimeout, new PutRetryTask(this, seqNumber, key, off, offsetAnnounce, addr, chunkDownload, retryCount, retryTimeout));
		}
	}
	
	private int computeTimeout() {
		// For example, a size of 1000 gives 3000 + 3 × 1000 = 6000.
		return 3000 + 3 * timeoutPolicy.getSize();
	}

	/////////////////////////////////////////	ANOUNCE REQUEST		/////////////////////////

	public Abortable streamBlock(Address addr, boolean routed, ContentKey key, ByteSource source, StoreResultListener l) {
		assert key != null;
		assert source != null;
		assert l != null;
		
		// Blocks until attachSession has set the router, so the routing table and factory used
		// below are in place.
		awaitReady();
		
		PeerRef ref = routingTable.nextPeerRef();
		RequestHandler handler = new RequestHandler(transferFactory, key, source, l, ref);
		FragmentKeyMessage keyMsg = new FragmentKeyMessage(source.getSize(), key, ref);
		// The handler is registered under the peer reference before the key message goes out.
		routingTable.register(ref, handler);
		
		// Routed sends go through the router with the handler attached; direct sends go through
		// the session.
		if (routed)
			router.route(addr, handler, keyMsg);
		else
			session.send(addr, keyMsg, true);
		
		return handler;
	}

	////////////////////////*
	// Other Methods
	// ////////////////////////*

	public FragmentStore requireStorage() throws DatabaseClosedDatabaseException {
		// The field is read once, so the null check and the returned value refer to the same
		// store.
		FragmentStore i = storage;
		if (i == null)
			throw new DatabaseClosedDatabaseException("no storage node");
		return i;
	}

	public void shutdown() {
		if (storage != null)
			storage.close();
	}

	/**
	 * The loop re-checks after each wake-up. An interrupt ends the wait and is rethrown unchecked
	 * as the original InterruptedException.
	 */
	public synchronized void awaitReady() {
		try {
			while (router == null)
				wait();
		} catch (InterruptedException e) {
			throw StorageNodeConnection.<RuntimeException>sneakyThrow(e);
		}
	}

	public boolean hasSpace() {
		try {
			FragmentStore i = storage;
			// A store that reports it is closed through isFull counts as having no space.
			return i != null && i.isFull() == false;
		} catch (DatabaseClosedDatabaseException ignore) {
			return false;
		}
	}

	public boolean isStorageOpen() {
		return storage != null;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original throwable leaves unchanged; the
		// RuntimeException return type lets callers write throw in front of the call.
		throw (T) thrown;
	}
	
}
