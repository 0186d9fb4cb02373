package com.lanladex.platform;

import java.io.File;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import services.ServiceLocator;
import storage.StorageConfig;

import static com.lanladex.platform.LanladexJobsTest.call;
import static com.lanladex.platform.LanladexJobsTest.errorCode;
import static org.junit.Assert.*;

/**
 * listFriends/listGroups, clearCache/setCacheSize and the backup folders through
 * the program's start and its api connection, logged in against the server stand-in.
 */
public class AccountJobsTest {

	static int session;

	@BeforeClass
	public static void start() throws Exception {
		session = LanladexJobsTest.startLoggedIn("erin");
	}

	@AfterClass
	public static void stop() throws Exception {
		LanladexJobsTest.stop();
	}

	/** A fresh user's root group has no friends and no groups yet; a page past the end is empty too. */
	@Test(timeout = 120000)
	public void friendsAndGroupsOfAFreshUser() throws Exception {
		assertEquals(0, call("listFriends", session, 0, 20).length);
		assertEquals(0, call("listGroups", session, 0, 20).length);
		assertEquals(0, call("listGroups", session, 5, 20).length);
		assertEquals(102, errorCode("listFriends", session + 1, 0, 20));
	}

	/** The cache size is kept in the cache's Config file; clearing drops old orphan files only. */
	@Test(timeout = 120000)
	public void cacheSizeSetAndCacheCleared() throws Exception {
		call("setCacheSize", 123456789L);
		File large = ServiceLocator.getCacheManager().getDirectory();
		assertEquals(123456789L, ServiceLocator.getCacheManager().getDatabase().getCapacity());
		assertEquals(123456789L, new StorageConfig(large.getParentFile()).getQuota());

		File old = new File(large, "0123456789abcdef0123456789abcdef01234567");
		File recent = new File(large, "76543210fedcba9876543210fedcba9876543210");
		assertTrue(old.createNewFile() && recent.createNewFile());
		assertTrue(old.setLastModified(System.currentTimeMillis() - 2 * 86400000L));
		call("clearCache");
		assertFalse(old.exists());
		assertTrue(recent.exists());
	}

	/**
	 * A backup folder made in a folder is listed as this machine's; tied
	 * to a local folder and told of a completed backup, it answers that backup's time.
	 */
	@Test(timeout = 120000)
	public void backupFolderCreatedAssociatedAndCompleted() throws Exception {
		String local = System.getProperty("java.io.tmpdir");
		call("createFolder", session, "/erin", "backups");
		String id = (String) call("createBackupFolder", session, "/erin/backups", local, "laptop")[0];
		assertTrue(Arrays.asList(call("listBackupFolders", session)).contains(id));
		assertEquals(-1L, call("getLastBackupDate", session, id)[0]);

		call("associateWithLocalDevice", session, id, local);
		long before = System.currentTimeMillis();
		call("notifyBackupCompleted", session, id);
		// the command waits for the local update; the element is read back once the commit merged it
		long date = -1;
		for (int i = 0; i < 100 && date == -1; i++, Thread.sleep(100))
			date = (Long) call("getLastBackupDate", session, id)[0];
		assertTrue(date >= before - 1000 && date <= System.currentTimeMillis() + 1000);
	}

	/**
	 * Identifiers that name no element, or an element that is no backup folder, are refused;
	 * so is a local folder that does not exist.
	 */
	@Test(timeout = 120000)
	public void backupCommandsRefuseOtherIdentifiers() throws Exception {
		assertEquals(1, errorCode("getLastBackupDate", session, "nonsense"));
		assertEquals(1, errorCode("notifyBackupCompleted", session, "[1,1,11]"));
		String user = ServiceLocator.getSession().getUserKey().toIdentifierString();
		assertEquals(108, errorCode("getLastBackupDate", session, user + "-" + user));
		assertEquals(100, errorCode("associateWithLocalDevice", session, user + "-[12,1,26]", "/no/such/folder"));
	}
}
