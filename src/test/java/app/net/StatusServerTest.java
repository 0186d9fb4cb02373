package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.net.settings.EndpointSettings;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;

import queue.SharedQueue;
import status.page.HtmlPage;

/**
 * The status server answers the queued status pages on the loopback address.
 */
public class StatusServerTest {

	private final StatusServer server = new StatusServer();

	@After
	public void stop() {
		server.stop();
	}

	private static String get(int port, String path, int expectedCode) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		assertEquals(expectedCode, c.getResponseCode());
		InputStream in = expectedCode < 400 ? c.getInputStream() : c.getErrorStream();
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void servesEachPageAtItsPathAndStops() throws Exception {
		SharedQueue.getInstance().enqueue(new HtmlPage("Test Page") {
			public String getContent() {
				return "answer 42";
			}
		});
		EndpointSettings endpoint = new EndpointSettings();
		endpoint.setHost("127.0.0.1");
		endpoint.setPort(0);
		server.start(endpoint);
		int port = server.getPort();

		assertTrue(get(port, "/", 200).contains("answer 42"));
		assertTrue(get(port, "/status", 200).contains("answer 42"));
		// a status page is not shown on the log page
		assertFalse(get(port, "/log", 200).contains("answer 42"));
		get(port, "/unknown", 404);

		server.stop();
		assertFalse(server.isRunning());
		assertEquals(-1, server.getPort());
	}
}
