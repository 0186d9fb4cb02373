package bus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.net.address.AbstractAddress;
import app.net.address.Address;
import app.net.settings.NetworkTuningSettings;

import com.lanladex.common.data.SimpleAddress;
import com.lanladex.data.net.internal.addressing.GlobalAddress;
import com.lanladex.data.net.internal.addressing.GlobalAddressHandler;
import com.lanladex.data.net.internal.addressing.mediation.TypedPayload;
import com.lanladex.data.net.internal.channel.UdpChannelBinder;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import protocol.Handler2;
import protocol.Listener;

/**
 * Two buses on the loopback address: a message from one reaches the receiver of the other, which
 * answers through the listener it is handed, to the address the message came from.
 */
public class MessageBusTest
{
	static {
		System.setProperty("lanladex.localtest", "true");
	}

	private MessageBus first, second;

	@After
	public void tearDown()
	{
		if (first != null) first.stop();
		if (second != null) second.stop();
	}

	@Test
	public void messageCrossesToTheOtherBusAndTheAnswerComesBack() throws Exception
	{
		UdpChannelBinder firstChannel = channel(), secondChannel = channel();
		first = new MessageBus(settings(), firstChannel);
		second = new MessageBus(settings(), secondChannel);
		Received atFirst = new Received(false), atSecond = new Received(true);
		first.setReceiver(atFirst);
		second.setReceiver(atSecond);
		first.publishAddress(new GlobalAddressHandler(new SimpleAddress(firstChannel.getLocalAddress()), (byte) 0));
		first.start();
		second.start();

		first.send(new GlobalAddress(secondChannel.getLocalAddress()), payload(5, 1, 2, 3), true);

		Object[] request = atSecond.queue.poll(10, TimeUnit.SECONDS);
		assertArrayEquals(new byte[] {5, 1, 2, 3}, (byte[]) request[1]);
		assertEquals(new SimpleAddress(firstChannel.getLocalAddress()), ((AbstractAddress) request[0]).getEndpoint());
		Object[] answer = atFirst.queue.poll(10, TimeUnit.SECONDS);
		assertArrayEquals(new byte[] {6, 1, 2, 3}, (byte[]) answer[1]);
	}

	private static TypedPayload payload(int... bytes)
	{
		ByteBuffer b = ByteBuffer.allocate(bytes.length);
		for (int x : bytes) b.put((byte) x);
		b.flip();
		return new TypedPayload(b);
	}

	private static NetworkTuningSettings settings() throws Exception
	{
		NetworkTuningSettings settings = new NetworkTuningSettings();
		settings.setBindAddress("127.0.0.1");
		settings.setLocalPort(0);
		return settings;
	}

	private static UdpChannelBinder channel() throws Exception
	{
		UdpChannelBinder channel = new UdpChannelBinder(settings(), true);
		channel.getChannel();
		return channel;
	}

	private static class Received implements Handler2
	{
		final BlockingQueue<Object[]> queue = new LinkedBlockingQueue<Object[]>();
		private final boolean answer;

		Received(boolean answer)
		{
			this.answer = answer;
		}

		public void handle(Listener client, Address address, ByteBuffer data)
		{
			byte[] bytes = new byte[data.remaining()];
			data.get(bytes);
			queue.add(new Object[] {address, bytes});
			if (answer) {
				client.send(address, payload(bytes[0] + 1, bytes[1], bytes[2], bytes[3]));
			}
		}
	}
}
