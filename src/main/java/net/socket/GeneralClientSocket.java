package net.socket;

import client.ErrorListener;

import com.lanladex.common.addresses.EServerType;
import com.lanladex.common.addresses.EServiceType;

import java.util.HashMap;
import java.util.Map;

import message.ReplyMessage;

import protocol.codec.MessageDecoder;

/**
 * The connection shared by all clients that reach their servers through the proxy: one
 * {@link ServerClientSocket} per server type and decoder, each sending through the proxy.
 */
public class GeneralClientSocket implements SocketListener
{
	private static GeneralClientSocket instance;
	private final Map sockets = new HashMap();

	public static synchronized SocketListener getInstance()
	{
		if (instance == null) {
			instance = new GeneralClientSocket();
		}
		return instance;
	}

	public void send(MessageDecoder decoder, EServerType serverType, ReplyMessage request, ErrorListener listener)
	{
		ServerClientSocket socket;
		synchronized (sockets) {
			final String key = serverType + "/" + decoder.getClass().getName();
			socket = (ServerClientSocket) sockets.get(key);
			if (socket == null) {
				socket = new ServerClientSocket(null, decoder, serverType, EServiceType.FRONTEND);
				sockets.put(key, socket);
			}
		}
		socket.send(decoder, serverType, request, listener);
	}

	/**
	 * The sockets are shared, so one client leaving keeps them open; idle ones close by themselves.
	 */
	public void onDisconnect()
	{
	}
}
