package net.socket;

import client.ErrorListener;

import com.lanladex.common.addresses.EServerType;
import com.lanladex.common.addresses.EServiceType;
import com.lanladex.common.addresses.IpAddress;
import com.lanladex.common.rmi.client.ClientConfig;
import com.lanladex.common.rmi.client.RemoteClient;

import java.io.IOException;
import java.nio.ByteBuffer;

import message.ProtocolMessage;
import message.ReplyMessage;

import protocol.codec.MessageDecoder;

/**
 * A {@link RemoteClient} for one server type and service. Its replies are decoded with the given
 * decoder. The client thread starts with the first request, when the subclass is fully built.
 */
public class ServerClientSocket extends RemoteClient implements SocketListener
{
	private final MessageDecoder decoder;
	private boolean started;

	public ServerClientSocket(IpAddress address, MessageDecoder decoder, EServerType serverType, EServiceType serviceType)
	{
		super(core.NetworkEnvironment.getServerStatus(), serverType + "-" + serviceType, new ClientConfig(serverType, serviceType, address));
		this.decoder = decoder;
	}

	@Override
	protected void startClient()
	{
	}

	public void send(MessageDecoder decoder, EServerType serverType, ReplyMessage request, ErrorListener listener)
	{
		synchronized (this) {
			if (!started) {
				started = true;
				super.startClient();
			}
		}
		post(request, listener);
	}

	@Override
	public ProtocolMessage decode(ByteBuffer in, short serializedLength) throws IOException
	{
		try {
			return (ProtocolMessage) decoder.decode(in);
		} catch (RuntimeException e) {
			throw (IOException) new IOException("Could not decode a reply for " + getServerType()).initCause(e);
		}
	}
}
