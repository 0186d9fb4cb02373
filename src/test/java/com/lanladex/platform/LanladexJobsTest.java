package com.lanladex.platform;

import app.backup.BackupManager;
import app.contacts.EmailContact;
import app.identity.rpc.ItemListener;
import client.ResponseFuture;
import com.lanladex.api.ApiMessage;
import com.lanladex.api.ApiProtocol;
import com.lanladex.api.CommandExecutionException;
import com.lanladex.api.EventApiMessage;
import com.lanladex.application.ApplicationManager;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.UserName;
import com.lanladex.common.tools.CountryCode;
import com.lanladex.domain.identity.users.UserProfile;
import crypto2.KeyPairHolder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;

import server.StandInServer;
import services.ServiceLocator;

import static org.junit.Assert.*;

/**
 * The start, status, network and trader commands through the program as its start joins it, against the server stand-in: typed
 * commands sent over the api connection as a caller sends them, text commands as the start's
 * arguments run them. Shutdown runs last: it ends the application, not this JVM.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LanladexJobsTest {

	static StandInServer standIn;
	static Lanladex lanladex;
	static Socket socket;
	static DataOutputStream out;
	static DataInputStream in;
	static int sequence;

	/**
	 * Starts the stand-in once a JVM, after the properties that point the program at it are set
	 * (the server types read them when first loaded).
	 */
	static synchronized StandInServer standIn() throws IOException {
		if (standIn == null) {
			System.setProperty("lanladex.localtest", "true");
			System.setProperty("lanladex.server.proxy", "127.0.0.1");
			standIn = new StandInServer();
			standIn.start();
			System.setProperty("lanladex.serverkey", standIn.getServerKeyHex());
			System.setProperty("lanladex.signerkey", standIn.getSignerKeyHex());
		}
		return standIn;
	}

	@BeforeClass
	public static void start() throws Exception {
		standIn();
		System.setProperty("lanladex.apiport", "0");
		String base = Files.createTempDirectory("lanladex").toFile().getPath();
		lanladex = Lanladex.start(new String[] { "-basepath", base, "-noupdate" });
		socket = new Socket(InetAddress.getLoopbackAddress(), lanladex.getApiPort());
		out = new DataOutputStream(socket.getOutputStream());
		in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
	}

	/** starts as above, registers NAME (NAME@example.org, secret1) and answers the session it opens */
	static int startLoggedIn(String name) throws Exception {
		start();
		call("createNewUser", name, "secret1", "secret1", "", name + "@example.org", (byte) 0, "");
		return (Integer) call("openSession", "app", name + "@example.org", "secret1")[0];
	}

	@AfterClass
	public static void stop() throws IOException {
		socket.close();
	}

	static Object[] call(Object... items) throws Exception {
		return callOn(out, in, items);
	}

	/** a command over another api connection */
	static Object[] callOn(DataOutputStream out, DataInputStream in, Object... items) throws Exception {
		int seq = ++sequence;
		ApiProtocol.writeMessage(out, ApiProtocol.COMMAND, seq, new ApiMessage(items));
		ByteBuffer frame = ApiProtocol.readFrame(in);
		assertEquals(seq, frame.getInt());
		if (frame.get() == ApiProtocol.ERROR)
			throw ApiProtocol.readError(frame);
		return ApiMessage.createFromData(frame).getItems();
	}

	static String callText(Object... items) throws Exception {
		return (String) call(items)[0];
	}

	static int errorCode(Object... items) throws Exception {
		try {
			call(items);
		} catch (CommandExecutionException e) {
			return e.getCode();
		}
		fail("no error");
		return -1;
	}

	/** a command line as the start's arguments give it */
	static String text(String... line) {
		return lanladex.getCommands().execute(line);
	}

	static preferences.Settings settings() {
		return preferences.Settings.getInstance();
	}

	@Test
	public void job01Help() throws Exception {
		String help = callText("help");
		assertTrue(help, help.startsWith("The following "));
		assertTrue(help, help.contains("\nversion") && help.contains("\nsetPort"));
	}

	@Test
	public void job02PrintStackTraces() throws Exception {
		assertTrue(callText("printStackTraces").contains("Api Server"));
	}

	@Test
	public void job03Version() throws Exception {
		Object[] answer = call("version");
		assertTrue(((String) answer[0]).startsWith("Lanladex "));
		// all three groups registered
		assertEquals(1, answer[3]);
	}

	@Test
	public void job04HelloAndUnknownCommand() throws Exception {
		assertEquals(0, call("hello").length);
		assertEquals(1, errorCode("noSuchCommand"));
	}

	@Test
	public void job05TestTcp() throws Exception {
		ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = listener.getLocalPort();
		assertTrue(callText("testTcp", "127.0.0.1", port).startsWith("Successfully"));
		listener.close();
		assertEquals(0, errorCode("testTcp", "127.0.0.1", port));
	}

	@Test
	public void job07StatusServer() throws Exception {
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		assertTrue(text("enableStatusServer", "no-such-host.invalid", "1").startsWith("Usage"));
		call("enableStatusServer", "127.0.0.1", port);
		HttpURLConnection page = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
		assertEquals(200, page.getResponseCode());
		InputStream body = page.getInputStream();
		assertTrue(new Scanner(body, "UTF-8").useDelimiter("\\A").next().contains("Memory Usage"));
		body.close();
		call("disableStatusServer");
		assertFalse(settings().getStatusServerSettings().isEnabled());
		try {
			new Socket("127.0.0.1", port).close();
			fail("still serving");
		} catch (ConnectException expected) {
		}
	}

	/** The trace page shows a thread waiting in a constructor with its frame as text. */
	@Test
	public void job07TracePage() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		Thread waiting = new Thread(() -> new Object() {
			{
				try {
					done.await();
				} catch (InterruptedException e) {
				}
			}
		});
		waiting.start();
		while (waiting.getState() != Thread.State.WAITING)
			Thread.sleep(10);
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		call("enableStatusServer", "127.0.0.1", port);
		InputStream body = new URL("http://127.0.0.1:" + port + "/trace").openStream();
		String trace = new Scanner(body, "UTF-8").useDelimiter("\\A").next();
		body.close();
		call("disableStatusServer");
		done.countDown();
		assertTrue(trace.contains(".&lt;init&gt;(LanladexJobsTest.java:"));
	}

	@Test
	public void job08SetPort() throws Exception {
		assertEquals(1, errorCode("setPort", 1024));
		assertEquals(1, errorCode("setPort", 65535));
		call("setPort", 20000);
		assertEquals(20000, settings().getPortSettings().getLocalPort());
		assertTrue(text("setPort", "x").startsWith("Problem"));
	}

	@Test
	public void job09SetBindAddress() throws Exception {
		call("setBindAddress", "127.0.0.1");
		assertEquals(0, errorCode("setBindAddress", "no-such-host.invalid"));
	}

	@Test
	public void job10Rates() throws Exception {
		call("setOutrate", 1024 * 100);
		call("setInrate", 1024 * 200);
		assertEquals(1024 * 100, settings().getNetworkSettings().getOutRate());
		assertEquals(1024 * 200, settings().getNetworkSettings().getInRate());
		assertTrue(text("setInrate", "x").startsWith("Problem"));
	}

	@Test
	public void job11EventChannel() throws Exception {
		assertEquals(1, errorCode("issueTestEvent"));
		ServerSocket events = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		call("registerEventChannel", "127.0.0.1", events.getLocalPort());
		Socket channel = events.accept();
		call("issueTestEvent");
		ByteBuffer frame = ApiProtocol.readFrame(new DataInputStream(channel.getInputStream()));
		assertEquals(sequence, frame.getInt());
		assertEquals(ApiProtocol.EVENT, frame.get());
		assertEquals(0, EventApiMessage.createFromData(frame).getValue());
		channel.close();
		events.close();
	}

	@Test
	public void job12LowResource() throws Exception {
		call("setLowResource", 500);
		assertEquals(Boolean.TRUE, call("isLowResource")[0]);
		Thread.sleep(1000);
		assertEquals(Boolean.FALSE, call("isLowResource")[0]);
	}

	@Test
	public void job13Benchmark() throws Exception {
		assertTrue(callText("benchmark").startsWith("Usage 1"));
		assertTrue(callText("benchmark", "erasure", "8", "true").contains("8-Bit Erasure coding 8kB with (m=8, n=256)"));
		assertTrue(callText("benchmark", "erasure", "x", "true").startsWith("Problem"));
	}

	@Test
	public void job14Traders() throws Exception {
		BackupManager backup = ServiceLocator.lookup(BackupManager.class);
		String a = "[101,7,11]-[101,7,11]";
		call("addTrader", a);
		call("addTrader", "[102,7,11]-[102,7,11]");
		call("addTrader", a);
		assertArrayEquals(new ElementKey[] { new ElementKey(101, 7, (byte) 11), new ElementKey(102, 7, (byte) 11) }, backup.getKeys());
		call("removeTrader", a);
		assertArrayEquals(new ElementKey[] { new ElementKey(102, 7, (byte) 11) }, backup.getKeys());
		call("removeAllTraders");
		assertEquals(0, backup.getKeys().length);
		assertEquals(0, call("getTraders").length);

		// by name: the name of an account registered with IDENTITY (from another machine, as a
		// trader is) is looked up there
		ElementKey alice = new ElementKey(103, 7, (byte) 11);
		Registration registered = new Registration();
		ServiceLocator.getIdentityApi().requestKeyedAction(registered, new UserProfile(new UserName("alice"),
				new EmailContact("alice@example.com", true), alice, (byte) 0), new ElementKey(103, 7, (byte) 1),
				new KeyPairHolder().getPublicKey(), null, null);
		assertNotNull(registered.get());
		call("addTrader", "alice");
		assertArrayEquals(new ElementKey[] { alice }, backup.getKeys());
		call("removeTrader", "alice");
		assertEquals(0, backup.getKeys().length);
		assertEquals(1, errorCode("addTrader", "nobody"));

		call("setTradingLimit", 5000000000L);
		assertEquals(5000000000L, settings().getLimitSettings().getSizeLimit());
		// the limit is a Long
		assertEquals(0, errorCode("setTradingLimit", 5));
	}

	static class Registration extends ResponseFuture implements ItemListener {
		public void onItem(ElementKey rootKey, CountryCode country) {
			setResult(rootKey);
		}
	}

	@Test
	public void jobZ06Shutdown() throws Exception {
		call("shutdown");
		// the start's own shutdown listener, registered first, runs after every other one
		assertEquals(0, lanladex.awaitShutdown());
		assertFalse(ApplicationManager.getInstance().isRunning());
	}
}
