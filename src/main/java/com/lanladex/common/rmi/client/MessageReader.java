package com.lanladex.common.rmi.client;

import com.lanladex.common.rmi.exception.RemoteException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ScatteringByteChannel;

import message.ProtocolMessage;

/**
 * Reads length-prefixed frames from a channel for one RMI client and routes them to the proper
 * {@link com.lanladex.common.rmi.client.DispatchJob}.
 */
public class MessageReader
{
	protected RemoteClient client;
	private ByteBuffer buffer;
	private boolean readingHeader;
	protected boolean serialized;
	private static long bytesRead = 0;
	private static long threshold = 100;
	private static ByteCountListener listener;

	public MessageReader(RemoteClient client)
	{
		this.client = client;
		buffer = ByteBuffer.allocate(getHeaderSize());
		readingHeader = true;
		serialized = false;
	}
	/**
	 * The size of the header.
	 */
	protected int getHeaderSize()
	{
		return 4 /*payload length, int*/;
	}

	public static void setListener(ByteCountListener listener)
	{
		MessageReader.listener = listener;
	}

	public boolean hasPendingRequests()
	{
		return client.hasPendingMessages();
	}

	/**
	 * Read as many bytes as possible and deliver a complete frame to its {@link com.lanladex.common.rmi.client.DispatchJob}.
	 * Frames alternate between a header and a payload. A serialized payload holds one exception.
	 * @param in The bytes to process.
	 * @throws IOException If the channel is closed or a frame is invalid.
	 */
	public void readFrom(ScatteringByteChannel in) throws IOException
	{
		if (buffer.hasRemaining()) {
			final int read = in.read(buffer);
			if (read == -1) throw new ClosedChannelException();
			countBytes(read);
		}
		
		if (!buffer.hasRemaining()) {
			buffer.flip();
			if (readingHeader) {
				final int payloadLength = readHeader(buffer);
				if (buffer.capacity() < payloadLength) {
					try {
						buffer = ByteBuffer.allocate(payloadLength);
					} catch (OutOfMemoryError e) {
						throw (IOException) new IOException().initCause(e);
					}
				} else {
					// reuse
					buffer.clear();
					buffer.limit(payloadLength);
				}
			} else {
				processPayload(buffer, serialized);
				buffer.clear();
				buffer.limit(getHeaderSize());
			}
			readingHeader = !readingHeader;
		}
	}

	private void countBytes(int read)
	{
		bytesRead += read;
		if (listener != null) {
			listener.onBytesSent(read);
		}
		if (bytesRead > threshold) {
			threshold *= 2;
		}
	}

	/**
	 * Read the payload size and whether the content is serialized or proto-encoded.
	 * @param bb
	 * @return the payload length
	 * @throws IOException Invalid payload length
	 */
	protected int readHeader(ByteBuffer bb) throws IOException
	{
		assert bb.remaining() == 4;
		int ret = bb.getInt();
		serialized = ret < 0;
		if (serialized) {
			ret = -ret;
		}
		if (ret > 100000000) {
			throw new IOException();
		}
		return ret;
	}

	/**
	 * One message frame has been delivered. Either deliver the decoded message to its
	 * {@link com.lanladex.common.rmi.client.DispatchJob}, or deliver the serialized
	 * {@link com.lanladex.common.rmi.exception.RemoteException}.
	 * @param bb The payload.
	 * @param isSerialized Whether the payload is a serialized java object.
	 * @throws IOException If the message cannot be delivered.
	 */
	protected final void processPayload(ByteBuffer bb, boolean isSerialized) throws IOException
	{
		if (isSerialized) {
			fail(readException(bb));
		} else {
			deliverResult(bb);
		}
	}

	/**
	 * Create a proto message from this buffer and pass it to the {@link com.lanladex.common.rmi.client.DispatchJob}.
	 * @throws IOException Invalid byte buffer in <code>buf</code>. 
	 */
	protected void deliverResult(ByteBuffer buf) throws IOException
	{
		final ProtocolMessage msg = client.decode(buf, (short) -1);
		client.failRequest(msg, null);
	}

	/**
	 * Call for a frame that contains a {@link RemoteException}.
	 * @param e
	 */
	private void fail(RemoteException e) throws IOException
	{
		client.failRequest(null, e);
	}

	/**
	 * Deserialize the {@link RemoteException} from this buffer.
	 * @param bb The serialized content.
	 * @return The deserialized {@link RemoteException}, or one wrapping the problem if the content
	 * could not be deserialized.
	 */
	protected RemoteException readException(ByteBuffer bb)
	{
		final byte[] bytes = new byte[bb.remaining()];
		bb.get(bytes);
		try {
			return (RemoteException) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
		} catch (Exception e) {
			return new RemoteException(e);
		}
	}

}
