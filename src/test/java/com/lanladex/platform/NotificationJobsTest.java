package com.lanladex.platform;

import org.junit.AfterClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.Assert.*;

/**
 * Issue 19: while logged in, the session's notification poller (first run 7 s after login)
 * fetches its subscriptions, subscribes and asks for the actions since its last tick, and
 * NOTIFICATION answers every request, so no failure of it is reported.
 */
public class NotificationJobsTest {

	@AfterClass
	public static void stop() throws Exception {
		LanladexJobsTest.stop();
	}

	@Test(timeout = 120000)
	public void pollAnsweredWhileLoggedIn() throws Exception {
		LanladexJobsTest.startLoggedIn("nora");
		final List<String> failures = Collections.synchronizedList(new ArrayList<String>());
		Handler handler = new Handler() {
			public void publish(LogRecord r) {
				String text = r.getMessage() + " " + r.getThrown();
				if (r.getLevel().intValue() >= Level.WARNING.intValue() && text.contains("NOTIFICATION"))
					failures.add(text);
			}
			public void flush() {}
			public void close() {}
		};
		Logger.getLogger("").addHandler(handler);
		Thread.sleep(10000);
		Logger.getLogger("").removeHandler(handler);
		assertEquals("[]", failures.toString());
	}
}
