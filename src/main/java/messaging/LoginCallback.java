/*
 * Listener for the filtered login request SessionSync sends to one address. Cancellation is
 * ignored. An IO failure schedules a SendTask that repeats the request for the same address and
 * user after 30000 ms. A remote failure is reported and not retried.
 */
package messaging;

import app.net.address.Address;
import com.lanladex.common.rmi.exception.RemoteException;
import app.element.GroupElement;
import app.logging.ErrorReporter;
import app.identity.rpc.CancelListener;
import app.scheduling.Scheduler;

import java.io.IOException;

class LoginCallback implements CancelListener {
	final SessionSync session;
    private final Address source;
    private final GroupElement user;

    LoginCallback(SessionSync sessionSync, Address source, GroupElement user) {
        this.session = sessionSync;
        this.source = source;
        this.user = user;
    }

    public void onCancel() {
    }

    public void onIOException(IOException e) {
        // Retry in half a minute
        SendTask action = new SendTask(this, this, source, user);
        Scheduler.schedulePatient(30000L, action);
    }

    public void onRemoteException(RemoteException e) {
        ErrorReporter.reportError(e);
    }
}
