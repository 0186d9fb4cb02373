package net.socket;

import client.ErrorListener;

import com.lanladex.common.addresses.EServerType;

import message.ReplyMessage;

import protocol.codec.MessageDecoder;

/**
 * The connection an {@link client.AbstractClient} sends its requests through. The reply to a request
 * is decoded with <code>decoder</code> and dispatched to <code>listener</code>.
 */
public interface SocketListener
{
	void send(MessageDecoder decoder, EServerType serverType, ReplyMessage request, ErrorListener listener);

	/**
	 * The client is done with this connection.
	 */
	void onDisconnect();
}
