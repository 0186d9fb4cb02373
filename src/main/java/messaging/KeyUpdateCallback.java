/*
 * Listener for the batch key request from SessionSync.resync. Results go straight to the session's
 * onKeysUpdated. An IO failure schedules a ForwardKeysTask that repeats the request with the same
 * keys after 30000 ms. A remote failure is only reported.
 */
package messaging;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.rmi.exception.RemoteException;
import app.logging.ErrorReporter;
import app.cache2.LoginSessions;
import app.identity.rpc.BatchListener;
import app.scheduling.Scheduler;

import java.io.IOException;
import java.util.Collection;

class KeyUpdateCallback implements BatchListener {
	final SessionSync session;
    private final Collection keys;

    KeyUpdateCallback(SessionSync sessionSync, Collection keys) {
        this.session = sessionSync;
        this.keys = keys;
    }

    public void onBatch(ElementKey[] keys, LoginSessions[] elements, long reqTime) {
        session.onKeysUpdated(keys, elements, reqTime);
    }

    public void onIOException(IOException e) {
    	// Retry in half a minute
		ForwardKeysTask action = new ForwardKeysTask(this, this, keys);
		Scheduler.schedulePatient(30000L, action);
    }

    public void onRemoteException(RemoteException e) {
        ErrorReporter.reportError(e);
    }
}
