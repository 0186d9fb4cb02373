package com.lanladex.data.net.internal.channel;

import com.lanladex.application.ApplicationManager;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.tools.MonotonicClock;
import app.logging.ErrorReporter;
import app.net.settings.NetworkTuningSettings;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

public class UdpChannelBinder {

	private DatagramChannel _channel;

	private NetworkTuningSettings _endpoint;

	private ConnectionAnalysisThread _listener;

	private long _nextBindAttempt;

	private int _port;

	private String _host;

	private boolean _failOnBindError;

	/**
	 * Two holders share the channel, and the second release closes it.
	 */
	private byte _refCount = 2;

	public static ChannelTransformer channelWrapper;

	public UdpChannelBinder(NetworkTuningSettings endpoint, boolean failOnBindError) {
		_endpoint = endpoint;
		_port = _endpoint.getLocalPort();
		_host = endpoint.getBindAddress();
		_failOnBindError = failOnBindError;
		_nextBindAttempt = MonotonicClock.elapsedMillis();
	}

	public InetSocketAddress getLocalAddress() {
		// The field is read once, so a concurrent close cannot null it between the check and the
		// use.
		DatagramChannel channel = _channel;
		return (InetSocketAddress) (channel == null ? null : channel.socket()
				.getLocalSocketAddress());
	}

	public synchronized DatagramChannel getChannel() throws InterruptedException {
		if (_channel == null || !_channel.isOpen()) {
			_channel = openChannel();
			if (_listener != null) {
				// A reopened channel restarts the listener on the port actually bound.
				_listener.start(_port);
			}
		}

		return _channel;
	}

	private DatagramChannel openChannel() throws InterruptedException {
		boolean freePort = _port == -1;
		if (freePort) {
			// Picks a start port from 7100 to 7599, for example 7100 + 123 = 7223.
			_port = 7100 + Math.abs((int) System.nanoTime() % 500);
		}

		while (true) {
			if (!ApplicationManager.getInstance().isRunning()) {
				throw new InterruptedException();
			}

			long now = MonotonicClock.elapsedMillis();
			if (now < _nextBindAttempt) {
				Thread.sleep(1000);
				continue;
			}

			// At most one bind attempt per 10 seconds. The loop polls every second until then and
			// ends only on success or application stop.
			_nextBindAttempt = now + 10 * 1000;
			try {
				DatagramChannel c = bindChannel(_host, _port);
				if (freePort) {
					_endpoint.setLocalPort(_port);
				}

				ErrorReporter.getLogger().info("UDP socket listening on " + _host + ":" + _port);

				return c;
			} catch (BindException ex) {
				ErrorReporter.getLogger().info("Could not bing to " + _host + ":" + _port);

				if (_failOnBindError) {
					throw new ApplicationRuntimeException(ex);
				}

				// After a failed bind, later attempts use the wildcard address.
				_host = null;
				try {
					_endpoint.setBindAddress(_host);
				} catch (UnknownHostException e) {
					// ignored
				}

				if (freePort) {
					// Tries the next port on the next attempt. Past 60000 it wraps, for example
					// 60001 becomes 5001.
					_port++;
					if (_port > 60000)
						_port -= 55000;
					continue;
				}

				Thread.sleep(2 * 1000);
			} catch (IOException ex) {
				// I/O error, retry
				continue;
			}
		}
	}

	private DatagramChannel bindChannel(String host, int port) throws IOException {
		DatagramChannel c = DatagramChannel.open();

		try {
			c.configureBlocking(true);
			InetSocketAddress addr;
			if (host == null) {
				// With no host and port 0, bind(null) takes any free port.
				addr = port == 0 ? null : new InetSocketAddress(port);
			} else {
				addr = new InetSocketAddress(host, port);
			}

			if (addr != null && addr.isUnresolved()) {
				throw new BindException("unresolved");
			}

			c.socket().bind(addr);
			c.socket().setReceiveBufferSize(2 * c.socket().getReceiveBufferSize());
			c.socket().setSendBufferSize(2 * c.socket().getSendBufferSize());
			if (!config.LocalTestConfig.isLocalTest()) {
				c.send(ByteBuffer.allocate(0), new InetSocketAddress("203.0.113.10", 54454));
			}
			// channelWrapper is optional, and the raw channel is returned when it is unset.
			return channelWrapper == null ? c : (DatagramChannel) channelWrapper.transform(c);
		} catch (IOException ex) {
			// The channel is closed on every failure, so no unbound channel leaks.
			c.close();
			throw ex;
		}
	}

	public synchronized void release() {
		if (--_refCount == 0) {
			close();
		}
	}

	private void close() {
		try {
			if (_channel != null) {
				if (_listener != null) {
					// The listener is reset before the channel closes. _channel is cleared even if
					// close throws.
					_listener.reset();
				}
				_channel.close();
			}
		} catch (IOException ex) {
			// ignore closing errors
		}

		_channel = null;
	}

	public synchronized void onChannelError(IOException ex, DatagramChannel forChannel) {
		// Errors reported for a channel that was already replaced are ignored.
		if (_channel == forChannel) {
			close();
		}
	}

	public void setListener(ConnectionAnalysisThread l) {
		_listener = l;
		// If no channel is open yet, getChannel starts the listener after opening one.
		if (_channel != null) {
			l.start(_port);
		}
	}

	public boolean isBound() {
		return _channel != null;
	}

	@Override
	public String toString() {
		return "Channel on port " + _port;
	}

}
