/*
 * Wraps the identity service's session in a SessionNotifier at construction. Callers can register
 * subscription listeners on it and read its notification cache, and a not-logged-in failure
 * becomes the model-layer exception.
 */
package app.model2;

import app.notifications2.NotificationCache;
import app.notifications2.SessionNotifier;
import app.notifications2.SubscriptionListener;

import com.lanladex.domain.identity.IdentityService;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.service.model.NotLoggedInModelException;

public class IdentityModelService {

	private SessionNotifier sessionHolder;

	public IdentityModelService(IdentityService identityService) {

		// getSession is called only here; every later call goes through this one notifier.
		this.sessionHolder = new SessionNotifier(identityService.getSession());
	}

	public void submitCommand(SubscriptionListener listener) {
		sessionHolder.addListener(listener);
	}

	public NotificationCache getModel() throws NotLoggedInModelException {

		try {
		    return sessionHolder.getCache();
		}
		catch (NotLoggedInException e) {
			throw new NotLoggedInModelException(e);
		}
	}
}
