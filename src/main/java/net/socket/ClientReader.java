package net.socket;

import com.lanladex.common.rmi.client.MessageReader;
import com.lanladex.common.rmi.client.RemoteClient;
import com.lanladex.common.rmi.exception.RemoteException;

import java.io.IOException;
import java.nio.ByteBuffer;

import message.ProtocolMessage;

/**
 * Reads the replies of a proxy: each frame starts with the int32 length of the payload (negative
 * for a serialized {@link RemoteException}) and the short sequence number of the request it
 * answers. The reply goes to the job with that sequence number.
 */
public class ClientReader extends MessageReader
{
	private short sequenceNumber;

	public ClientReader(RemoteClient client)
	{
		super(client);
	}

	@Override
	protected int getHeaderSize()
	{
		return 4 + 2;
	}

	@Override
	protected int readHeader(ByteBuffer bb) throws IOException
	{
		sequenceNumber = bb.getShort(bb.limit() - 2);
		bb.limit(bb.limit() - 2);
		return super.readHeader(bb);
	}

	@Override
	protected void deliverResult(ByteBuffer buf) throws IOException
	{
		final ProtocolMessage msg = client.decode(buf, (short) -1);
		msg.sequenceNumber = sequenceNumber;
		client.dispatch(sequenceNumber, new ProtocolMessage[] {msg});
	}

	@Override
	protected RemoteException readException(ByteBuffer bb)
	{
		final RemoteException e = super.readException(bb);
		e.sequenceNumber = sequenceNumber;
		return e;
	}
}
