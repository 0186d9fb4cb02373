/*
 * Runnable that repeats a filtered login request. It asks the session transport of the owning
 * LoginCallback to request from the saved address with the saved group's signature, reporting to
 * the given listener.
 */
package messaging;

import app.net.address.Address;
import app.element.GroupElement;
import app.identity.rpc.CancelListener;

class SendTask implements Runnable {
	final LoginCallback owner;
    private final CancelListener callback;
    private final Address source;
    private final GroupElement session;

    SendTask(LoginCallback loginCallback, CancelListener callback, Address source, GroupElement session) {
    	owner = loginCallback;
        this.callback = callback;
        this.source = source;
        this.session = session;
    }

	public void run() {
	    // The signature is read when the task runs, not when it was scheduled.
	    owner.session.transport.requestWithFilter(callback, source, session.getSignature());
	}
}
