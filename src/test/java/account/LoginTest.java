package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import app.identity.rpc.IdentityServiceApi;
import app.identity.rpc.MoveListener;

import com.lanladex.application.resources.Messages;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.FeedbackException;
import com.lanladex.common.exception.LoginFeedbackException;
import com.lanladex.domain.identity.UserSession;
import com.lanladex.domain.meta.event.EventManager;

import java.io.IOException;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import userstore.UserStore;

/**
 * How a login that the IDENTITY server refuses reaches the user.
 */
public class LoginTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private UserStore store;

	@Before
	public void open() {
		store = new UserStore(dir.getRoot());
	}

	@After
	public void close() {
		store.close();
	}

	/** The IDENTITY server as far as the name lookup goes: answer is what it answers. */
	private IdentityServiceApi server(final Answer answer) {
		return (IdentityServiceApi) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { IdentityServiceApi.class },
				(proxy, method, args) -> {
					if (method.getName().equals("requestByName"))
						answer.to((MoveListener) args[0]);
					return null;
				});
	}

	interface Answer {
		void to(MoveListener listener);
	}

	private FeedbackException loginFails(IdentityServiceApi server) throws Exception {
		try {
			new Login(server, new UserSession(new EventManager()), store).login(null, "bob", "secret");
		} catch (FeedbackException e) {
			return e;
		}
		fail("login succeeded");
		return null;
	}

	@Test
	public void unknownUserIsRefused() throws Exception {
		FeedbackException e = loginFails(server(l -> l.onMoved(new ElementKey(5, 5, (byte) 11), null)));
		assertEquals(LoginFeedbackException.class, e.getClass());
		assertEquals(Messages.getString("Error.Logor.1"), e.getMessage());
		// nothing is stored for a refused name
		assertEquals(null, store.getUser("bob"));
	}

	@Test
	public void unreachableServerIsReportedAsNetworkFailure() throws Exception {
		FeedbackException e = loginFails(server(l -> l.onIOException(new IOException("no route"))));
		// the user sees what failed and, below it, why
		assertEquals(Messages.getString("Error.Logor.0") + "\n\n" + Messages.format("Error.dialog.Reason", "no route"), e.getMessage());
	}
}
