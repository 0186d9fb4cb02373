/*
 * Socket connection owned by an AbstractClient. It asks that client whether to use a proxy. When
 * proxyOnly is set, it skips the configuration check and accepts every reply for posting.
 */
package client;

import com.lanladex.common.addresses.EServerType;
import com.lanladex.common.addresses.EServiceType;
import com.lanladex.common.addresses.IpAddress;

import message.ReplyMessage;

import net.socket.ServerClientSocket;

import protocol.codec.MessageDecoder;

class ClientConnection extends ServerClientSocket {
	final AbstractClient client;
	private final EServerType serverType2;
	private final EServiceType serviceType2;
	private final boolean proxyOnly;

	ClientConnection(AbstractClient client, IpAddress ipAddress,
			MessageDecoder messageDecoder, EServerType serverType,
			EServiceType serviceType, EServerType serverType2,
			EServiceType serviceType2, boolean proxyOnly) {
		super(ipAddress, messageDecoder, serverType, serviceType);
		this.client = client;
		this.serverType2 = serverType2;
		this.serviceType2 = serviceType2;
		this.proxyOnly = proxyOnly;
	}

	@Override
	protected boolean shouldUseProxy() {
		// Delegates to the owning client, so an override of usesProxy in a subclass also applies
		// here.
		return client.usesProxy(serverType2, serviceType2);
	}

	@Override
	protected void checkConfig() {
		if (proxyOnly) {
			// the configuration check is skipped
		} else {
			super.checkConfig();
		}
	}

	@Override
	protected boolean canPost(ReplyMessage response) {
		// With proxyOnly set, posting is allowed whatever the superclass decides.
		if (!proxyOnly && (!super.canPost(response))) {
			return false;
		} else {
			return true;
		}
	}
}
