package com.lanladex.common.rmi.client;

import com.lanladex.common.addresses.EServerType;
import com.lanladex.common.addresses.EServiceType;
import com.lanladex.common.addresses.IpAddress;
import com.lanladex.common.addresses.ServerInfoManager;
import com.lanladex.common.exception.CouldNotConnectException;
import com.lanladex.common.rmi.exception.PostNotAllowedException;
import com.lanladex.common.rmi.exception.RemoteException;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.Queue;

import client.ErrorListener;
import app.codec.LengthPrefixedSerializer;
import message.ProtocolMessage;
import message.ReplyMessage;
import net.socket.ClientReader;
import net.socket.RequestEncoder;
import net.socket.ServerTypedSocket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A remote client connects to a remote server and sends it protobuf requests.
 * The remote server answers with protobuf responses.
 * 
 * @see com.lanladex.common.rmi.client.ChannelConnector
 * @see com.lanladex.common.rmi.client.DispatchJob
 * @see app.codec.LengthPrefixedSerializer
 */
public abstract class RemoteClient extends Thread
{
	/**
	 * Whether pings are logged.
	 */
	public static boolean logPings = true;

	private static final Log log = LogFactory.getLog(RemoteClient.class);
	/**
	 * The sequence number to be set into the protobuf request objects before they get sent.
	 */
	private short nextSequence;
	/**
	 * Whether or not to use a proxy. I.e to send the request to the proxy and instructing it
	 * who the final recipient is.
	 */
	private boolean useProxy;
	/**
	 * The protobuf requests that are not yet on the wire.
	 */
	private final Queue pending;
	/**
	 * The jobs waiting for a response. When a response appears, it is matched against
	 * one of those jobs.
	 */
	public RequestQueue requestQueue;

	/**
	 * Underlying socket connection.
	 */
	private ChannelConnector connection;
	private ConnectionStatus monitor;

	/**
	 * Various server specific client settings. May be null.
	 */
	protected ClientConfig config;
	private boolean running;
	private boolean closeRequested;
	private boolean pingLogPending;
	private final CallTimingReporter tracker;

	public RemoteClient(String name)
	{
		this(null, name);
	}
	public RemoteClient(ConnectionStatus monitor, String name)
	{
		this(monitor, name, null);
		checkConfig();
	}
	protected void checkConfig()
	{
		if (!ClientConfig.allowPostsByDefault /*on replica*/) {
			final Exception e = new Exception("Client was instantiated without config: " + getClass().getSimpleName());
			log.error("Wrong client used on replica. This should be changed. e=" + e, e);
		}
	}
	public RemoteClient(ConnectionStatus monitor, String name, ClientConfig config)
	{
		super(name);
		this.config = config;
		pingLogPending = true;
		nextSequence = (short) System.nanoTime();
		this.monitor = monitor;
		connection = new ChannelConnector();
		tracker = new CallTimingReporter(name);
		pending = new LinkedList();
		requestQueue = createRequestQueue();
		assert requestQueue != null;
		running = true;
		closeRequested = false;
		setDaemon(true);
		startClient();
	}
	protected void startClient()
	{
		useProxy = shouldUseProxy();
		start();
	}
	protected boolean shouldUseProxy()
	{
		return getServiceType() == EServiceType.FRONTEND && getServerType().isProxyable();
	}
	protected RequestQueue createRequestQueue()
	{
		return new DispatchJobQueue(getClass().getSimpleName(), tracker);
	}

	/**
	 * @param in The encoded protobuf object bytes.
	 * @param serializedLength The length in the encoded bytes, or -1.
	 * @return the decoded message
	 * @throws IOException On decoding error
	 */
	public abstract ProtocolMessage decode(ByteBuffer in, short serializedLength) throws IOException;

	/**
	 * Number of jobs pending for this client.
	 */
	public int getPendingCount()
	{
		return requestQueue.size();
	}
	public EServerType getServerType()
	{
		if (config != null && config.getServerType() != null) return config.getServerType();
		return EServerType.guessMyType(getClass());
	}
	protected EServiceType getServiceType()
	{
		if (config != null && config.getServiceType() != null) return config.getServiceType();
		return EServiceType.guessMyType(getClass());
	}
	public IpAddress[] getAddresses()
	{
		if (config != null && config.getAddress() != null) {
			return new IpAddress[] {config.getAddress()};
		}
		final IpAddress configAddress = getConfigAddress();
		if (configAddress == null) {
			if (useProxy) {
				// always use proxy:
				return ServerInfoManager.getInstance().getServerInfoOrRefresh(EServerType.PROXY).getAddresses();
			} else {
				return ServerInfoManager.getInstance().getServerInfoOrRefresh(getServerType()).getAddresses();
			}
		} else {
			return new IpAddress[] {configAddress};
		}
	}
	public String getAddressString()
	{
		SocketAddress socketAddress = connection.getRemoteAddress();
		if (socketAddress == null) return "not bound";
		return socketAddress.toString();
	}
	public IpAddress getConfigAddress()
	{
		return config == null ? null : config.getAddress();
	}

	public final int[] getPorts()
	{
		if (config != null && config.hasPort()) {
			return new int[] {config.getPort()};
		} else if (useProxy) {
			return RequestEncoder.DEFAULT_PORTS;
		} else {
			return getDefaultPorts();
		}
	}
	protected int[] getDefaultPorts()
	{
		return new int[] {getServerType().getPort(getServiceType())};
	}
	public boolean isConnected()
	{
		return getConnectionProblem() == null;
	}

	/**
	 * Enqueue a protobuf request object in this {@link com.lanladex.common.rmi.client.RemoteClient} and
	 * register its target in the request queue.
	 *
	 * @param msg The message object to enqueue. Must not be null.
	 * @param target Where to deliver back, may be null.
	 */
	protected void post(ReplyMessage msg, ErrorListener target)
	{
		if (canPost(msg)) {
			if (logPings && (log.isDebugEnabled() || pingLogPending)) {
				String s = "Sending ping of type " + msg.getType() + " (" + msg.getClass().getSimpleName() + ") to "
					+ getServerType() + ":" + getServiceType() + ", dispatching class: " + target;
				if (pingLogPending) {
					log.info(s);
					pingLogPending = false;
				} else {
					log.debug(s);
				}
			}
			final CouldNotConnectException problem = getConnectionProblem();
			if (problem != null) {
				if (target != null) {
					target.onIOException(problem);
				}
			} else {
				enqueue(msg, target);
			}
		} else {
			log.info(MessageFormat.format("Tried to post {0}, but not allowed.", msg.getClass().getSimpleName()));
			if (target != null) {
				target.onRemoteException(new PostNotAllowedException(this, msg));
			}
		}
	}
	private short enqueue(ReplyMessage msg, ErrorListener target)
	{
		assert msg.sequenceNumber == 0;
		synchronized (this) {
			msg.sequenceNumber = nextSequence++;
			requestQueue.add(target, msg.sequenceNumber);
			pending.add(msg);
			notifyAll();
			connection.wakeup();
			return msg.sequenceNumber;
		}
	}
	/**
	 * Return false, to reject calling <code>msg</code>.
	 * @param msg
	 */
	protected boolean canPost(ReplyMessage msg)
	{
		if (config == null) return ClientConfig.allowPostsByDefault;
		return config.isAllowed(msg);
	}

	/**
	 * The current problem connecting to the server, or null if there is none.
	 */
	protected CouldNotConnectException getConnectionProblem()
	{
		if (monitor == null || monitor.isRetryDue()) return connection.getError();
		return monitor.getLastError();
	}

	/**
	 * Whether any io events or processing is required.
	 */
	private boolean hasWork()
	{
		if (connection.hasPendingIO()) return true;
		return !requestQueue.isEmpty();
	}
	public void run()
	{
		try {
			while (running) {
				pingLogPending = true;
				synchronized (this) {
					while (running) {
						if (hasWork()) break;
						if (!closeRequested) {
							wait(connection.getIdleTimeoutMillis());
						}
						if (closeRequested) {
							connection.close();
							closeRequested = false;
						} else if (pending.isEmpty()) {
							connection.closeIfIdle();
						}
					}
				}
				if (running) {
					try {
						// lets the catch below accept an IOException raised by the connector
						if (false) {
							throw (IOException) null;
						}
						processBatch();
					} catch (IOException e) {
						onConnectionError(e);
					}
				}
			}
		} catch (InterruptedException e) {
			// no longer running
			running = false;
		} finally {
			connection.close();
		}
		assert !running;
	}

	/**
	 * Connects if necessary, lets the connection process its pending io and reports the
	 * server as online to {@link #monitor}.
	 */
	protected void processBatch() throws IOException
	{
		if (!connection.isConnected()) {
			connect(connection);
		}
		connection.serviceChannel();
	
		if (monitor != null) {
			monitor.setOnline(true);
		}
	}
	/**
	 * Invoke <code>connector</code> to connect with a new reader.
	 * @param connector The connector to connect.
	 */
	protected void connect(ChannelConnector connector) throws IOException
	{
		connector.connect(this, createReader());
	}
	protected void onConnectionError(IOException e)
	{
		if (getServerType() != EServerType.TEMPLATE
		&& !(e instanceof ClosedByInterruptException)) {
			log.warn(MessageFormat.format("Could not connect to {0}", getServerType() == null ? "?" : getServerType()
				.toString().toLowerCase()), e);
		}
		ServerInfoManager.getInstance().refresh(connection);
		DispatchJob[] leftovers = null;
		synchronized (this) {
			pending.clear();
			// the jobs are taken under the lock and failed outside of it
			leftovers = requestQueue.takeAll();
		}
	
		if (leftovers != null) {
			for (DispatchJob job : leftovers) {
				if (job != null) {
					job.complete(null, null, e);
				}
			}
		}
		if (monitor != null) {
			monitor.setOnline(false);
		}
		connection.close();
	}
	public synchronized void shutdown()
	{
		running = false;
		connection.shutdown();
		notifyAll();
	}

	public void waitUntilDrained(long millis) throws InterruptedException
	{
		waitUntilAtMost(millis, 0);
	}
	public void waitUntilAtMost(long millis, int pending) throws InterruptedException
	{
		long enter = System.currentTimeMillis();
		while (requestQueue.size() > pending && (System.currentTimeMillis() - enter) < millis) {
			Thread.sleep(100);
		}
	}
	/**
	 * Waits up to a minute for the pending jobs, then shuts down.
	 * @see #shutdown()
	 */
	public void onDisconnect()
	{
		try {
			waitUntilDrained(60000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (!requestQueue.isEmpty()) {
			log.warn(MessageFormat.format("Force shutdown of {0} even though still {1} messages on the queue.", this,
				requestQueue.size()));
		}
		shutdown();
	}

	/**
	 * Returns true when this client has jobs that are not yet answered.
	 */
	public boolean hasPendingMessages()
	{
		return !requestQueue.isEmpty();
	}
	/**
	 * Called when messages have arrived for a dispatch job. It sends the list of parsed messages to
	 * the associated job.
	 * 
	 * @param sequenceNumber
	 * @param ret
	 * @throws IOException
	 */
	public void dispatch(short sequenceNumber, ProtocolMessage[] ret) throws IOException
	{
		requestQueue.takeJob(sequenceNumber, useProxy).dispatchAll(ret);
	}
	/**
	 * Completes the {@link com.lanladex.common.rmi.client.DispatchJob} matching either the message
	 * or the exception.
	 * @param message The received message, or null if an exception arrived instead.
	 * @param e
	 */
	public void failRequest(ProtocolMessage message, RemoteException e) throws IOException
	{
		findJob(message, e).complete(message, e, null);
	}
	protected DispatchJob findJob(ProtocolMessage message, RemoteException exception) throws IOException
	{
		final short sequence =
			message == null ? exception.sequenceNumber : message.sequenceNumber;
			
		return requestQueue.takeJob(sequence, useProxy);
	}
	public boolean usesDispatchJobs()
	{
		if (getServiceType() == EServiceType.STATUS) return false;
		return useProxy || getServerType() == EServerType.PROXY;
	}
	/**
	 * Called when a reader for this client should be put up. This allocates a new reader on each call.
	 */
	public MessageReader createReader()
	{
		return usesDispatchJobs() ? new ClientReader(this) : new MessageReader(this);
	}
	/**
	 * Called when a writer for this client should be put up. This allocates a new writer on each call.
	 */
	public MessageWriter createWriter()
	{
		final LengthPrefixedSerializer codec = new LengthPrefixedSerializer();
		return usesDispatchJobs() ? new ServerTypedSocket(getServerType(), this, pending, codec) : new MessageWriter(this, pending, codec);
	}
	protected Queue getQueue()
	{
		return pending;
	}
	
	public String toString()
	{
		return super.toString() + ", pendings: " + getPendingCount() + ", problem: " + getConnectionProblem() + ", current address: " + getAddressString();
	}
}
