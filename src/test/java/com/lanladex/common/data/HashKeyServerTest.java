package com.lanladex.common.data;

import static org.junit.Assert.assertEquals;

import com.lanladex.common.addresses.EServerType;
import com.lanladex.common.addresses.PartitionedServerInfo;
import com.lanladex.common.addresses.ServerInfoManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import server.StandInServer;

/**
 * HashKey's main asks the MANAGEMENT server, through the proxy, for the server table and
 * finds the FRAGMENT server that holds a key.
 */
public class HashKeyServerTest
{
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception
	{
		System.setProperty("lanladex.localtest", "true");
		System.setProperty("lanladex.server.proxy", "127.0.0.1");
		System.setProperty("lanladex.server.fragment", "127.0.0.1");
		server = new StandInServer();
		server.start();
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		server.close();
	}

	@Test(timeout = 60000)
	public void findsTheFragmentServerOfAKey() throws Exception
	{
		ServerInfoManager.getInstance().awaitRefresh(true);
		PartitionedServerInfo fragments = (PartitionedServerInfo) ServerInfoManager.getInstance().getServerInfo(EServerType.FRAGMENT);
		HashKey key = new HashKey("B7F749B78F183881E1ECBFFB43F588D907BE5323");
		assertEquals("127.0.0.1", fragments.getAddressFor(key.getMiniKey()).toDottedString());
	}
}
