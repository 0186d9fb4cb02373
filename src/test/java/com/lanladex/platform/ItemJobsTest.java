package com.lanladex.platform;

import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.lanladex.platform.LanladexJobsTest.call;
import static com.lanladex.platform.LanladexJobsTest.errorCode;
import static org.junit.Assert.*;

/**
 * Listing, attributes and dates; creating, renaming, moving, copying and deleting folders;
 * existence, path, identifier and url of an item: through the program's start,
 * logged in, against the server stand-in. Each test works in a folder of its own under /erin.
 */
public class ItemJobsTest {

	static int session;

	@BeforeClass
	public static void start() throws Exception {
		session = LanladexJobsTest.startLoggedIn("erin");
	}

	@AfterClass
	public static void stop() throws Exception {
		LanladexJobsTest.stop();
	}

	/** the names of a folder's children (listChildren answers name, folder flag pairs) */
	static List<Object> names(String path) throws Exception {
		Object[] v = call("listChildren", session, path, 0, 100);
		Object[] names = new Object[v.length / 2];
		for (int i = 0; i < names.length; i++) {
			assertEquals(Boolean.TRUE, v[2 * i + 1]);
			names[i] = v[2 * i];
		}
		return Arrays.asList(names);
	}

	/**
	 * The children's names once the model shows them: a command returns when its transaction is
	 * done locally, and the model takes the approved commit a moment later.
	 */
	static List<Object> names(String path, Object... expected) throws Exception {
		List<Object> names = names(path);
		for (int i = 0; i < 100 && !names.equals(Arrays.asList(expected)); i++) {
			Thread.sleep(50);
			names = names(path);
		}
		return names;
	}

	/** A new folder is listed, its attributes say folder, and its date can be set. */
	@Test(timeout = 120000)
	public void createListAndDateAFolder() throws Exception {
		call("createFolder", session, "/erin", "one");
		call("createFolder", session, "/erin/one", "inner");
		assertEquals(Arrays.asList((Object) "inner"), names("/erin/one", "inner"));
		Object[] attributes = call("getAttributes", session, "/erin/one");
		assertEquals(7, attributes.length);
		assertEquals(Boolean.TRUE, attributes[0]);
		assertEquals(1L, attributes[3]);
		call("changeDate", session, "/erin/one", 1500000000000L);
		Object date = call("getAttributes", session, "/erin/one")[2];
		for (int i = 0; i < 100 && !date.equals(1500000000000L); i++) {
			Thread.sleep(50);
			date = call("getAttributes", session, "/erin/one")[2];
		}
		assertEquals(1500000000000L, date);
	}

	/** Rename, move, copy and delete, each checked by listing. */
	@Test(timeout = 120000)
	public void renameMoveCopyAndDelete() throws Exception {
		call("createFolder", session, "/erin", "two");
		call("createFolder", session, "/erin/two", "a");
		call("createFolder", session, "/erin/two", "b");
		call("renameItem", session, "/erin/two/a", "a2");
		assertEquals(Arrays.asList((Object) "a2", "b"), names("/erin/two", "a2", "b"));
		call("moveItem", session, "/erin/two/a2", "/erin/two/b");
		assertEquals(Arrays.asList((Object) "b"), names("/erin/two", "b"));
		assertEquals(Arrays.asList((Object) "a2"), names("/erin/two/b", "a2"));
		call("copyItem", session, "/erin/two/b/a2", "/erin/two/c");
		assertEquals(Arrays.asList((Object) "b", "c"), names("/erin/two", "b", "c"));
		assertEquals(Arrays.asList((Object) "a2"), names("/erin/two/b", "a2"));
		call("deleteItem", session, "/erin/two/c");
		assertEquals(Arrays.asList((Object) "b"), names("/erin/two", "b"));
	}

	/** Moving an item to the folder that already holds it leaves it there. */
	@Test(timeout = 120000)
	public void moveIntoItsOwnFolder() throws Exception {
		call("createFolder", session, "/erin", "five");
		call("createFolder", session, "/erin/five", "d");
		assertEquals(Arrays.asList((Object) "d"), names("/erin/five", "d"));
		call("moveItem", session, "/erin/five/d", "/erin/five");
		assertEquals(Arrays.asList((Object) "d"), names("/erin/five"));
	}

	/** An item's existence, path, identifier and url. */
	@Test(timeout = 120000)
	public void existsPathIdentifierAndUrl() throws Exception {
		call("createFolder", session, "/erin", "three");
		assertArrayEquals(new Object[] { true, true }, call("exists", session, "/erin/three"));
		assertArrayEquals(new Object[] { false, false }, call("exists", session, "/erin/nothing"));
		assertEquals("/erin/three", call("getItemPath", session, "/erin/three")[0]);
		String id = (String) call("getItemIdentifier", session, "/erin/three")[0];
		assertNotEquals(id, call("getItemIdentifier", session, "/erin")[0]);
		assertTrue((String) call("getItemUrl", session, "/erin/three")[0], ((String) call("getItemUrl", session, "/erin/three")[0]).endsWith("/erin/three"));
	}

	/** A missing path, a taken name and an unknown session are refused; nothing changes. */
	@Test(timeout = 120000)
	public void errorPaths() throws Exception {
		call("createFolder", session, "/erin", "four");
		call("createFolder", session, "/erin/four", "x");
		call("createFolder", session, "/erin/four", "y");
		assertEquals(Arrays.asList((Object) "x", "y"), names("/erin/four", "x", "y"));
		assertEquals(105, errorCode("getAttributes", session, "/erin/four/missing"));
		assertEquals(105, errorCode("deleteItem", session, "/erin/four/missing"));
		assertEquals(105, errorCode("getItemIdentifier", session, "/erin/four/missing"));
		assertEquals(104, errorCode("createFolder", session, "/erin/four", "x"));
		assertEquals(100, errorCode("renameItem", session, "/erin/four/x", "y"));
		assertEquals(Arrays.asList((Object) "x", "y"), names("/erin/four"));
		assertEquals(102, errorCode("listChildren", session + 1, "/erin", 0, 100));
	}
}
