package bus;

import app.logging.ErrorReporter;
import app.net.address.AbstractAddress;
import app.net.address.Address;
import app.net.address.AddressProvider;
import app.net.address.DatagramEnvelope;
import app.net.address.Envelope;
import app.net.settings.NetworkTuningSettings;
import app.ping.RequestSender;
import app.receiving.PacketReceiver;
import app.throttle.BandwidthManager;

import com.lanladex.common.data.SimpleAddress;
import com.lanladex.common.exception.NotConnectedToNetworkException;
import com.lanladex.common.tools.MonotonicClock;
import com.lanladex.data.net.internal.addressing.AddressHandler;
import com.lanladex.data.net.internal.addressing.mediation.LivingNodeFinder;
import com.lanladex.data.net.internal.addressing.mediation.NoLivingNodeException;
import com.lanladex.data.net.internal.channel.UdpChannelBinder;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import protocol.Handler2;
import protocol.Channel2;
import protocol.Dispatcher;
import protocol.Listener;
import protocol.codec.Message;

/**
 * The UDP transport between this client and its peers. Outgoing messages are queued as
 * {@link Envelope}s and sent by the sender thread when due (an envelope's creation time), the earliest
 * first and among equal times the highest priority first; an envelope with more to send (a
 * transfer) is queued again after each packet, until it has none. The destination writes
 * its header, the envelope its payload, and the datagram goes to the destination's endpoint.
 * Incoming datagrams are read by a {@link PacketReceiver} and handed, after the address header, to
 * the receiver set with {@link #setReceiver(Handler2)}.
 */
public class MessageBus implements Dispatcher
{
	private static final int DEFAULT_PRIORITY = 10;

	private final UdpChannelBinder channel;
	private final BandwidthManager bandwidth;
	private final RequestSender pinger;
	private final PacketReceiver packetReceiver;
	private final int packetSize;
	private final PriorityQueue queue;
	private final Set rejected = new HashSet();
	private final Map announcedAddresses = new HashMap();
	private Handler2 receiver;
	private AddressHandler addressHandler;
	private Thread senderThread;

	public MessageBus(NetworkTuningSettings settings, UdpChannelBinder channel)
	{
		this.channel = channel;
		bandwidth = new BandwidthManager(settings);
		pinger = new RequestSender(this);
		packetSize = Math.max(settings.getPacketSize(), 1200);
		queue = new PriorityQueue(11, new Comparator() {
			public int compare(Object a, Object b)
			{
				Envelope x = (Envelope) a, y = (Envelope) b;
				if (x.getCreationTime() != y.getCreationTime()) {
					return Long.compare(x.getCreationTime(), y.getCreationTime());
				}
				return Integer.compare(y.getPriority(), x.getPriority());
			}
		});
		packetReceiver = new PacketReceiver(this, channel);
	}

	/**
	 * Starts receiving and sending.
	 */
	public synchronized void start()
	{
		if (senderThread != null) return;
		senderThread = new Thread("Sender " + channel) {
			public void run()
			{
				sendLoop();
			}
		};
		senderThread.setDaemon(true);
		senderThread.start();
		packetReceiver.begin();
	}

	public synchronized void stop()
	{
		if (senderThread != null) {
			senderThread.interrupt();
			senderThread = null;
		}
		packetReceiver.interrupt();
	}

	// ---- sending

	public void send(Address address, Message message)
	{
		send(address, message, false);
	}

	public void send(Address address, Message message, boolean reliable)
	{
		send(address, message, DEFAULT_PRIORITY, reliable);
	}

	public void send(Address address, Message message, int priority, boolean reliable)
	{
		post(new DatagramEnvelope(priority, reliable, address, message));
	}

	public void send(Envelope envelope)
	{
		post(envelope);
	}

	public void deliverFlagged(Address address, Message message, boolean isSuspect)
	{
		send(address, message);
	}

	public void acknowledge(Envelope packet)
	{
		post(packet);
	}

	public void post(Envelope envelope)
	{
		if (isRejected(envelope.getDestination())) {
			return;
		}
		synchronized (queue) {
			queue.add(envelope);
			queue.notifyAll();
		}
	}

	private void sendLoop()
	{
		final ByteBuffer buffer = ByteBuffer.allocate(packetSize);
		try {
			while (!Thread.currentThread().isInterrupted()) {
				Envelope next;
				synchronized (queue) {
					while (true) {
						while (queue.isEmpty()) {
							queue.wait();
						}
						// an envelope's creation time is when its next packet is due
						long wait = ((Envelope) queue.peek()).getCreationTime() - MonotonicClock.elapsedMillis();
						if (wait <= 0) {
							break;
						}
						queue.wait(wait);
					}
					next = (Envelope) queue.poll();
				}
				if (next.isSendable() && next.hasPayload()) {
					try {
						sendNow(next, buffer);
					} catch (IOException e) {
						channel.onChannelError(e, channel.getChannel());
					} catch (BufferOverflowException e) {
						ErrorReporter.reportError(new IOException("Message too large for a datagram: " + next).initCause(e));
						continue;
					}
				}
				// an envelope with more to send (a transfer) stays queued until it has none
				if (next.hasPayload()) {
					post(next);
				}
			}
		} catch (InterruptedException e) {
			// stopped
		}
	}

	private void sendNow(Envelope envelope, ByteBuffer buffer) throws IOException, InterruptedException
	{
		final AbstractAddress destination = (AbstractAddress) envelope.getDestination();
		buffer.clear();
		try {
			destination.writeHeader(buffer, this, envelope.isReliable());
		} catch (NotConnectedToNetworkException e) {
			throw (IOException) new IOException("Not connected").initCause(e);
		}
		envelope.toBytes(buffer);
		buffer.flip();
		final int size = buffer.remaining();
		bandwidth.getScheduler().throttle(size);
		envelope.sendVia(channel.getChannel(), buffer, destination.getEndpoint());
		bandwidth.getStatistics().addOut(size);
	}

	// ---- offered rates

	/**
	 * The rate this machine offers a peer for a new transfer (an offer, a fragment reply): the
	 * share a download's reservation of weight 10 gets now.
	 */
	public int nextSequence()
	{
		return bandwidth.computeDelay(10);
	}

	public int nextRequestId()
	{
		return nextSequence();
	}

	// ---- receiving

	public void setReceiver(Handler2 receiver)
	{
		this.receiver = receiver;
	}

	public Handler2 getMessageReceiver()
	{
		return receiver;
	}

	public RequestSender getPingListener()
	{
		return pinger;
	}

	public RequestSender getPinger()
	{
		return pinger;
	}

	public RequestSender getPingSender()
	{
		return pinger;
	}

	/**
	 * Messages are no longer sent to <code>address</code>.
	 */
	public void reject(Address address)
	{
		synchronized (rejected) {
			rejected.add(address.copy().getLocalAddress());
		}
	}

	private boolean isRejected(Address address)
	{
		synchronized (rejected) {
			return !rejected.isEmpty() && rejected.contains(address.copy().getLocalAddress());
		}
	}

	/**
	 * A peer at <code>from</code> announced the address it is known under.
	 */
	public void notifyAddress(SimpleAddress from, SimpleAddress announced)
	{
		synchronized (announcedAddresses) {
			announcedAddresses.put(from, announced);
		}
	}

	// ---- own address and the node this client is attached to

	public synchronized void publishAddress(AddressHandler address)
	{
		addressHandler = address;
	}

	public synchronized AddressHandler getAddressHandler()
	{
		return addressHandler;
	}

	/**
	 * The address this client is reached at; none while it is unknown.
	 */
	public synchronized AbstractAddress getOwnAddress() throws NotConnectedToNetworkException
	{
		if (addressHandler instanceof AbstractAddress) {
			return (AbstractAddress) addressHandler;
		}
		throw new NotConnectedToNetworkException("No own address yet");
	}

	public AbstractAddress getLocalAddress() throws NotConnectedToNetworkException
	{
		return getOwnAddress();
	}

	public synchronized Address getSessionKey()
	{
		return addressHandler instanceof AbstractAddress ? (Address) addressHandler : null;
	}

	public synchronized boolean isConnected()
	{
		return addressHandler instanceof AbstractAddress && channel.isBound();
	}

	public BandwidthManager getThreadPool()
	{
		return bandwidth;
	}

	public BandwidthManager getStatistics()
	{
		return bandwidth;
	}

	/**
	 * The channel of the bus is its bandwidth manager, which paces what it sends.
	 */
	public Channel2 getChannel()
	{
		return bandwidth;
	}

	/**
	 * The address this machine is known under in the network (the node it is).
	 */
	public Address getRemoteNode() throws NotConnectedToNetworkException
	{
		return getOwnAddress();
	}

	/**
	 * Pings the addresses <code>provider</code> gives and attaches to the first that answers.
	 * @return the endpoint of that node
	 */
	public SimpleAddress resolve(AddressProvider provider) throws NoLivingNodeException, InterruptedException
	{
		return new LivingNodeFinder(pinger).findLivingNode(provider).getPingSource();
	}

	/**
	 * Opens a new socket, so that the address is analysed afresh.
	 */
	public void reconnect() throws IOException
	{
		try {
			final DatagramChannel current = channel.getChannel();
			channel.onChannelError(new IOException("reconnect"), current);
		} catch (InterruptedException e) {
			throw new InterruptedIOException();
		}
	}

	public String toString()
	{
		return "MessageBus[" + channel + ", own=" + addressHandler + "]";
	}
}
