package com.lanladex.platform;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.lanladex.platform.LanladexJobsTest.call;
import static org.junit.Assert.*;

/**
 * getMetadata / setMetadata of MetadataCommandGroup through the program's start, on the
 * root folder of a logged-in user, against the server stand-in.
 */
public class MetadataJobsTest {

	static int session;

	@BeforeClass
	public static void start() throws Exception {
		session = LanladexJobsTest.startLoggedIn("erin");
	}

	@AfterClass
	public static void stop() throws Exception {
		LanladexJobsTest.stop();
	}

	/** A field written through the bind transaction is read back with its type; null removes it. */
	@Test(timeout = 120000)
	public void writeAndReadAField() throws Exception {
		assertEquals(111, LanladexJobsTest.errorCode("getMetadata", session, "/", "color"));
		call("setMetadata", session, "/", "color", "blue");
		call("setMetadata", session, "/", "rating", 5);
		assertArrayEquals(new Object[] { "blue" }, call("getMetadata", session, "/", "color"));
		assertArrayEquals(new Object[] { 5 }, call("getMetadata", session, "/", "rating"));
		call("setMetadata", session, "/", "color", null);
		assertEquals(111, LanladexJobsTest.errorCode("getMetadata", session, "/", "color"));
		assertArrayEquals(new Object[] { 5 }, call("getMetadata", session, "/", "rating"));
	}

	/** An item that is not there, or a session that is not open, is refused. */
	@Test(timeout = 120000)
	public void missingItemOrSessionIsRefused() throws Exception {
		assertEquals(105, LanladexJobsTest.errorCode("setMetadata", session, "/nothere", "color", "red"));
		assertEquals(105, LanladexJobsTest.errorCode("getMetadata", session, "/nothere", "color"));
		assertEquals(102, LanladexJobsTest.errorCode("getMetadata", session + 1, "/", "color"));
	}
}
