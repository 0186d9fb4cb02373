package com.lanladex.platform;

import app.element.GroupElement;
import com.lanladex.api.CommandExecutionException;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.domain.KeyEntry;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import services.ServiceLocator;

import java.util.Arrays;

import static com.lanladex.platform.LanladexJobsTest.call;
import static org.junit.Assert.*;

/**
 * createNewUser, openSession/closeSession, getSessionStatus/getStatus and getUserQuota
 * through the program's start and its api connection, against the server stand-in.
 */
public class SessionJobsTest {

	@BeforeClass
	public static void start() throws Exception {
		LanladexJobsTest.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		LanladexJobsTest.stop();
	}

	static CommandExecutionException failure(Object... items) throws Exception {
		try {
			call(items);
		} catch (CommandExecutionException e) {
			return e;
		}
		fail("no failure: " + items[0]);
		return null;
	}

	/** An account is registered and its elements committed; a second one under its name is refused. */
	@Test(timeout = 120000)
	public void createNewUserRefusesATakenName() throws Exception {
		call("createNewUser", "carol", "secret1", "secret1", "", "carol@example.org", (byte) 0, "");
		CommandExecutionException e = failure("createNewUser", "carol", "secret2", "secret2", "", "other@example.org", (byte) 0, "");
		assertTrue(e.getMessage(), e.getMessage().contains("The user could not be created."));
	}

	/** While a session is open, a new account's transaction is refused (it binds to the logged-in user); the session goes on. */
	@Test(timeout = 120000)
	public void createNewUserWhileLoggedInIsRefused() throws Exception {
		call("createNewUser", "irma", "secret1", "secret1", "", "irma@example.org", (byte) 0, "");
		int session = (Integer) call("openSession", "app", "irma@example.org", "secret1")[0];
		CommandExecutionException e = failure("createNewUser", "jack", "secret1", "secret1", "", "jack@example.org", (byte) 0, "");
		assertTrue(e.getMessage(), e.getMessage().contains("NotLoggedInException"));
		assertEquals("Favorites", call("listChildren", session, "/irma", 0, 20)[0]);
		call("closeSession", session, true);
	}

	/** A login for an email that IDENTITY does not know fails; no session is opened. */
	@Test(timeout = 120000)
	public void openSessionOfAnUnknownUserFails() throws Exception {
		CommandExecutionException e = failure("openSession", "app", "nobody@example.org", "secret1");
		assertTrue(e.getMessage(), e.getMessage().contains("There is no user with this name."));
		assertEquals(102, failure("closeSession", 1, true).getCode());
	}

	/** A registered user logs in; the session has a status and the quota IDENTITY keeps; closed, it is gone. */
	@Test(timeout = 120000)
	public void openSessionOfARegisteredUser() throws Exception {
		call("createNewUser", "dave", "secret1", "secret1", "", "dave@example.org", (byte) 0, "");
		int session = (Integer) call("openSession", "app", "dave@example.org", "secret1")[0];
		assertEquals(Boolean.TRUE, call("getSessionStatus", session)[0]);
		assertEquals(3, call("getUserQuota", session).length);
		call("closeSession", session, true);
		assertEquals(102, failure("getSessionStatus", session).getCode());
	}

	/** After a logout the account's group, no longer readable, is opened again by its password; a wrong one is refused. */
	@Test(timeout = 120000)
	public void logInAgainAfterALogout() throws Exception {
		call("createNewUser", "hank", "secret1", "secret1", "", "hank@example.org", (byte) 0, "");
		call("closeSession", call("openSession", "app", "hank", "secret1")[0], true);
		CommandExecutionException e = failure("openSession", "app", "hank@example.org", "secret2");
		assertTrue(e.getMessage(), e.getMessage().contains("The password is wrong."));
		int session = (Integer) call("openSession", "app", "hank", "secret1")[0];
		assertEquals(Boolean.TRUE, call("getSessionStatus", session)[0]);
		call("closeSession", session, true);
	}

	/**
	 * Logged in again (the elements no longer readable, as on another machine), the
	 * user's all-friends element is opened with the key its group keeps for it; friends still answer.
	 */
	@Test(timeout = 120000)
	public void friendsElementOpensWhenLoggingInAgain() throws Exception {
		call("createNewUser", "kate", "secret1", "secret1", "", "kate@example.org", (byte) 0, "");
		int session = (Integer) call("openSession", "app", "kate", "secret1")[0];
		call("createFolder", session, "/kate", "docs");
		call("closeSession", session, true);
		session = (Integer) call("openSession", "app", "kate", "secret1")[0];
		assertTrue(Arrays.asList(call("listChildren", session, "/kate", 0, 20)).contains("docs"));
		GroupElement group = ServiceLocator.getSessionContext();
		KeyEntry friends = group.getAccessKeys(group.getSubscriber())[0];
		assertTrue(group.getCryptoContext().findElement(new KeyKey(group.getSubscriber(), friends.getKey())).isReadable());
		assertEquals(0, call("listFriends", session, 0, 20).length);
		call("closeSession", session, true);
	}

	/** A trader added by name is listed by its name, without a session and logged in; the limit is shared. */
	@Test(timeout = 120000)
	public void getTradersListsTheAddedTraders() throws Exception {
		call("removeAllTraders");
		call("createNewUser", "frank", "secret1", "secret1", "", "frank@example.org", (byte) 0, "");
		call("createNewUser", "gina", "secret1", "secret1", "", "gina@example.org", (byte) 0, "");
		call("addTrader", "frank");
		Object[] traders = call("getTraders");
		assertEquals(2, traders.length);
		assertEquals("frank", traders[0]);
		int session = (Integer) call("openSession", "app", "gina@example.org", "secret1")[0];
		call("addTrader", "gina");
		traders = call("getTraders");
		assertEquals(4, traders.length);
		assertEquals("frank", traders[0]);
		assertEquals("gina", traders[2]);
		assertEquals(traders[1], traders[3]);
		call("closeSession", session, true);
		call("removeAllTraders");
	}

	/** The global status says the daemon runs with no session; session calls are refused. */
	@Test(timeout = 120000)
	public void statusWithoutASession() throws Exception {
		Object[] status = call("getStatus");
		assertEquals(9, status.length);
		assertEquals(Boolean.TRUE, status[0]);
		assertEquals(Boolean.FALSE, status[1]);
		assertEquals(102, failure("getSessionStatus", 1).getCode());
		assertEquals(102, failure("getUserQuota", 1).getCode());
	}
}
