package com.lanladex.common.rmi.client;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Queue;

import payload.PayloadHandler;
import message.ReplyMessage;

/**
 * A writer that serializes queued protobuf objects and sends them over the network.
 */
public class MessageWriter
{
	/**
	 * The messages waiting to be written.
	 */
	private Queue queue;
	/**
	 * The lock for taking messages from <code>queue</code>.
	 */
	private Object lock;
	/**
	 * Holds the serialized message currently being written. It grows when a message
	 * does not fit.
	 */
	private ByteBuffer buffer;
	private final PayloadHandler serializer;
	private static ByteCountListener listener;

	public MessageWriter(Object lock, Queue queue, PayloadHandler codec)
	{
		this.queue = queue;
		this.lock = lock;
		serializer = codec;
		allocate(100);
	}
	/**
	 * To allow multi threading, this listener has to be thread safe.
	 * 
	 * @param l
	 */
	public static void setListener(ByteCountListener l)
	{
		listener = l;
	}
	/**
	 * Whether this object has data to send. If this method returns true, then
	 * {@link #writeTo(SocketChannel)} can be called.
	 */
	public boolean hasData()
	{
		return !(queue.isEmpty() && !buffer.hasRemaining());
	}

	/**
	 * Writes the remaining buffered bytes to <code>out</code>, or serializes the next queued
	 * message if the buffer is empty.
	 * @param out The channel to write to.
	 * @throws IOException On writing to the channel.
	 */
	public void writeTo(SocketChannel out) throws IOException
	{
		assert hasData();
		if (buffer.hasRemaining()) {
			writeBuffer(out);
		} else {
			writeNext();
		}
	}

	private void writeNext()
	{
		ReplyMessage msg = null;
		synchronized (lock) {
			msg = (ReplyMessage) queue.remove();
		}
		fill(msg);
	}
	private void writeBuffer(SocketChannel out) throws IOException
	{
		final int bytesWritten = out.write(buffer);
		if (listener != null) { listener.onBytesReceived(bytesWritten); }
	}

	/**
	 * Serializes <code>msg</code> into <code>out</code> and flips it.
	 * @param msg
	 * @param out
	 */
	protected void serialize(ReplyMessage msg, ByteBuffer out)
	{
		serializer.handle(msg, out);
		out.flip();
	}
	/**
	 * Fill the byte buffer with the serialized message, growing the buffer until it fits.
	 * @param msg
	 */
	private void fill(ReplyMessage msg)
	{
		while (true) {
			try {
				buffer.clear();
				serialize(msg, buffer);
				break;
			} catch (BufferOverflowException e) {
				allocate(buffer.capacity() > 52428800L ? buffer.capacity() * 2
					: buffer.capacity() * 4);
			}
		}
	}
	private void allocate(int initSize)
	{
		buffer = ByteBuffer.allocate(initSize);
		//reset limit
		buffer.limit(0);
	}
}
