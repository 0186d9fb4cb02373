/*
 * Base for clients that pick their transport once, in the constructor. When proxies are allowed
 * and the subclass's server and service types qualify, the client uses the shared
 * GeneralClientSocket instance; otherwise it builds a ClientConnection bound to itself. The
 * constructor already calls the abstract type getters, so they must not read subclass fields,
 * which are not yet set. The stored connection then serves resume, disposal and the RMI view.
 */
package client;

import net.socket.GeneralClientSocket;
import net.socket.SocketListener;

import protocol.codec.MessageDecoder;

import com.lanladex.common.addresses.EServerType;
import com.lanladex.common.addresses.EServiceType;
import com.lanladex.common.addresses.IpAddress;
import com.lanladex.common.rmi.client.RemoteClient;
import com.lanladex.common.rmi.client.ResilientClient;

public abstract class AbstractClient {
	protected MessageDecoder protocolFactory;
	protected SocketListener connection;

	protected AbstractClient(MessageDecoder protocolFactory, IpAddress server,
			boolean proxyable) {
		this(protocolFactory, server, false, proxyable);
	}

	protected AbstractClient(MessageDecoder protocolFactory, IpAddress server,
			boolean secure, boolean useProxies) {
		this.protocolFactory = protocolFactory;
		connection = createConnection(protocolFactory, server, secure,
				useProxies, getServerType(), getServiceType());
	}

	protected SocketListener createConnection(
			MessageDecoder protocolFactory, IpAddress ipAddress,
			boolean secure, boolean useProxies, EServerType serverType,
			EServiceType serviceType) {
		if (useProxies && usesProxy(serverType, serviceType)) {
			// A proxied client has no direct address, so callers must pass null in this case.
			assert ipAddress == null;
			return GeneralClientSocket.getInstance();
		} else {
			// The secure flag becomes the connection's proxyOnly argument.
			return new ClientConnection(this, ipAddress, protocolFactory,
					getServerType(), serviceType, serverType, serviceType,
					secure);
		}
	}

	/**
	 * Overwrite if nondefault-value is wanted.
	 */
	protected boolean usesProxy(EServerType serverType, EServiceType serviceType) {
		// Example: a proxyable server type with the FRONTEND service uses the proxy, and any other
		// service type does not.
		return (serverType.isProxyable() && serviceType == EServiceType.FRONTEND);
	}

	protected abstract EServiceType getServiceType();

	protected abstract EServerType getServerType();

	public void resume() {
		if (connection instanceof ResilientClient) {
			((ResilientClient) connection).markOffline();
		}
	}

	public void dispose() {
		connection.onDisconnect();
	}

	public RemoteClient getRmiClient() {
		// Assumes the connection implements RemoteClient; otherwise this cast throws
		// ClassCastException.
		return ((RemoteClient) connection);
	}

	@Override
	public String toString() {
		return getServerType() + ", " + getServiceType() + ", "
				+ connection.toString();
	}

}
