package com.lanladex.common.rmi.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.servers.ServerUpdateListener;
import app.wire.message.IntNamedServerMessage;
import app.wire.message.MessageFactory;
import app.wire.message.NamedServerArrayMessage;

import com.lanladex.common.addresses.EServerType;
import com.lanladex.common.addresses.EServiceType;
import com.lanladex.common.addresses.IpAddress;
import com.lanladex.common.addresses.ServerInfo;
import com.lanladex.common.rmi.exception.RemoteException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.socket.ServerClientSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import protocol.codec.Message;

/**
 * Requests go over TCP to a server on the loopback address, framed as the reader side expects, and
 * the replies reach their listeners.
 */
public class RemoteClientTest
{
	private ServerSocket server;
	private ServerClientSocket client;

	@Before
	public void setUp() throws IOException
	{
		server = new ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress());
	}

	@After
	public void tearDown() throws IOException
	{
		if (client != null) client.shutdown();
		server.close();
	}

	private ServerClientSocket connect(EServerType type)
	{
		ServerClientSocket c = new ServerClientSocket(new IpAddress("127.0.0.1"), new MessageFactory(), type, EServiceType.FRONTEND);
		c.config.port = server.getLocalPort();
		return c;
	}

	/** A direct connection: int32 length, then the message; one reply per request, in order. */
	@Test
	public void directRequestIsFramedAndItsReplyDispatched() throws Exception
	{
		client = connect(EServerType.FRAGMENT);
		Listener listener = new Listener();
		client.send(new MessageFactory(), EServerType.FRAGMENT, new IntNamedServerMessage(46), listener);

		Socket s = server.accept();
		DataInputStream in = new DataInputStream(s.getInputStream());
		byte[] body = new byte[in.readInt()];
		in.readFully(body);
		Message request = new MessageFactory().decode(ByteBuffer.wrap(body));
		assertEquals(8, request.getType());
		assertEquals(46, ByteBuffer.wrap(body, 1, 4).getInt());

		writeMessage(new DataOutputStream(s.getOutputStream()), null,
			new NamedServerArrayMessage(new ServerInfo[] {new ServerInfo(EServerType.META, false, "127.0.0.1")}, "ok"));
		assertTrue(listener.done.await(10, TimeUnit.SECONDS));
		assertEquals("ok", listener.tag);
		assertEquals(EServerType.META, listener.servers[0].getServerType());
		s.close();
	}

	/**
	 * Through a proxy each request carries its server type and sequence number, and a reply goes to
	 * the request with its sequence number, whatever the order; an error frame reaches its
	 * listener as RemoteException.
	 */
	@Test
	public void proxyRepliesFindTheirRequestBySequenceNumber() throws Exception
	{
		client = connect(EServerType.MANAGEMENT);
		Listener first = new Listener(), second = new Listener(), third = new Listener();
		client.send(new MessageFactory(), EServerType.MANAGEMENT, new IntNamedServerMessage(1), first);
		client.send(new MessageFactory(), EServerType.MANAGEMENT, new IntNamedServerMessage(2), second);
		client.send(new MessageFactory(), EServerType.MANAGEMENT, new IntNamedServerMessage(3), third);

		Socket s = server.accept();
		DataInputStream in = new DataInputStream(s.getInputStream());
		short[] sequences = new short[3];
		for (int i = 0; i < 3; i++) {
			byte[] frame = new byte[in.readInt()];
			in.readFully(frame);
			ByteBuffer b = ByteBuffer.wrap(frame);
			assertEquals(EServerType.MANAGEMENT.ordinal(), b.get());
			sequences[i] = b.getShort();
			assertEquals(8, b.get());
			assertEquals(i + 1, b.getInt());
		}
		DataOutputStream out = new DataOutputStream(s.getOutputStream());
		writeMessage(out, sequences[1], new NamedServerArrayMessage(null, "second"));
		writeMessage(out, sequences[0], new NamedServerArrayMessage(null, "first"));
		ByteArrayOutputStream error = new ByteArrayOutputStream();
		new ObjectOutputStream(error).writeObject(new RemoteException("refused"));
		out.writeInt(-error.size());
		out.writeShort(sequences[2]);
		out.write(error.toByteArray());

		assertTrue(first.done.await(10, TimeUnit.SECONDS) && second.done.await(10, TimeUnit.SECONDS)
			&& third.done.await(10, TimeUnit.SECONDS));
		assertEquals("first", first.tag);
		assertEquals("second", second.tag);
		assertNull(third.tag);
		assertEquals("refused", third.remote.getMessage());
		s.close();
	}

	private static void writeMessage(DataOutputStream out, Short sequence, Message reply) throws IOException
	{
		ByteBuffer b = ByteBuffer.allocate(1000);
		reply.toBytes(b);
		b.flip();
		out.writeInt(b.remaining());
		if (sequence != null) out.writeShort(sequence);
		out.write(b.array(), 0, b.remaining());
		out.flush();
	}

	private static class Listener implements ServerUpdateListener
	{
		final CountDownLatch done = new CountDownLatch(1);
		ServerInfo[] servers;
		String tag;
		RemoteException remote;

		public void onServerUpdate(ServerInfo[] servers, String tag)
		{
			this.servers = servers;
			this.tag = tag;
			done.countDown();
		}

		public void onRemoteException(RemoteException e)
		{
			remote = e;
			done.countDown();
		}

		public void onIOException(IOException e)
		{
			done.countDown();
		}
	}
}
