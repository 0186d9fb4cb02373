package net.socket;

import app.codec.LengthPrefixedSerializer;

import com.lanladex.common.addresses.EServerType;
import com.lanladex.common.rmi.client.MessageWriter;
import com.lanladex.common.rmi.client.RemoteClient;

import java.nio.ByteBuffer;
import java.util.Queue;

import message.ReplyMessage;

import protocol.codec.ByteWritable;

/**
 * Writes requests for a proxy: each frame is the int32 length of the rest, the byte of the target
 * server type, the short sequence number of the request and then the request itself.
 */
public class ServerTypedSocket extends MessageWriter
{
	private final EServerType serverType;
	private final LengthPrefixedSerializer codec;

	public ServerTypedSocket(EServerType serverType, RemoteClient client, Queue queue, LengthPrefixedSerializer codec)
	{
		super(client, queue, codec);
		this.serverType = serverType;
		this.codec = codec;
	}

	@Override
	protected void serialize(final ReplyMessage msg, ByteBuffer out)
	{
		codec.handle(new ByteWritable() {
			public void toBytes(ByteBuffer buf)
			{
				serverType.toBytesAsByte(buf);
				buf.putShort(msg.sequenceNumber);
				msg.toBytes(buf);
			}
		}, out);
		out.flip();
	}
}
