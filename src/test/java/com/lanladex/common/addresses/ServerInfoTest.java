package com.lanladex.common.addresses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.exception.NotConnectedToNetworkException;

import java.nio.ByteBuffer;

import org.junit.Test;

/**
 * Server lists as the MANAGEMENT server sends them, and the lookup of the FRAGMENT server for a
 * key (the HashKey main).
 */
public class ServerInfoTest {

	private static ServerInfo roundTrip(ServerInfo info) {
		ByteBuffer b = ByteBuffer.allocate(200);
		info.toBytes(b);
		b.flip();
		ServerInfo back = ServerInfo.fromBytes(b);
		assertEquals(0, b.remaining());
		return back;
	}

	@Test
	public void fragmentServerIsFoundByPartition() throws Exception {
		PartitionedServerInfo sent = new PartitionedServerInfo(EServerType.FRAGMENT, false,
				new String[] {"127.0.0.1", "127.0.0.2"}, new short[] {0, Short.MAX_VALUE});
		PartitionedServerInfo info = (PartitionedServerInfo) roundTrip(sent);
		assertEquals(EServerType.FRAGMENT, info.getServerType());
		assertEquals("127.0.0.1", info.getAddressFor((short) -5).toDottedString());
		assertEquals("127.0.0.1", info.getAddressFor((short) 0).toDottedString());
		assertEquals("127.0.0.2", info.getAddressFor((short) 1).toDottedString());

		ServerInfo plain = roundTrip(new ServerInfo(EServerType.MANAGEMENT, true, "127.0.0.9"));
		assertEquals(EServerType.MANAGEMENT, plain.getServerType());
		assertEquals("127.0.0.9", plain.getPrimaryAddress().toDottedString());
	}

	@Test
	public void emptyOrBadListsAreRefused() {
		try {
			new PartitionedServerInfo(EServerType.FRAGMENT, false, new String[0], new short[0]).findPartitionIndex((short) 1);
			fail("found a partition in an empty list");
		} catch (NotConnectedToNetworkException expected) {
		}
		try {
			ServerInfo.fromBytes(ByteBuffer.wrap(new byte[] {9, 0, 0, 0, 0}));
			fail("read an unknown list type");
		} catch (ApplicationRuntimeException expected) {
		}
	}
}
