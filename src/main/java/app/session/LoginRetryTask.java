/*
 * run sends the request only when none is in flight, then reschedules itself. The chain therefore
 * stops if a run finds a request pending or the task disposed. Answers and remote errors clear the
 * in-flight flag and double the delay; I/O errors only clear the flag.
 */
package app.session;

import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.domain.identity.users.Quota;
import com.lanladex.domain.identity.users.UserAccount;

import app.identity.rpc.IdentityServiceApi;
import app.identity.rpc.UserAddedListener;
import app.logging.ErrorReporter;
import app.scheduling.Scheduler;

import java.io.IOException;

/**
 * Periodically sends a signed request to the identity service. The delay
 * doubles after each answer, up to twenty minutes.
 */
public class LoginRetryTask implements Runnable, UserAddedListener {

    private AbstractSignedMessage signer;
    private IdentityServiceApi connector;
    private UserAccount user;
    private boolean inProgress;
    private long retryDelayMs;

    public LoginRetryTask(IdentityServiceApi connector, UserAccount user, AbstractSignedMessage signer) {
        this.user = user;
        this.connector = connector;
        this.signer = signer;
        // The first run comes after 300,000 ms, which is five minutes.
        this.retryDelayMs = 300000L;
        this.inProgress = false;
        Scheduler.schedulePatient(retryDelayMs, this);
    }

    public synchronized void run() {
        if (!this.inProgress && signer != null) {
            inProgress = true;
            connector.requestSignedList(this, signer);
            // Rescheduling only happens here, after a send.
            Scheduler.schedulePatient(retryDelayMs, this);
        }
    }

    /**
     * Limits the retry delay to one minute and schedules a retry shortly
     * after, if the delay was longer.
     */
    public synchronized void scheduleSoon() {
        if (this.retryDelayMs > 60000L) {
            this.retryDelayMs = 60000L;
            // Runs an extra time after 2 s; if a request is still in flight, that run does
            // nothing.
            Scheduler.schedulePatient(2 * 1000, this);
        }

    }

    public synchronized void onUserAdded(Quota quota) {
        this.inProgress = false;
        // Example: 300,000 becomes 600,000, then 1,200,000, where the cap holds it.
        this.retryDelayMs = 2 * retryDelayMs;
        if (retryDelayMs > 1200000L) {
            retryDelayMs = 1200000L;
        }
        if (this.user != null) {
            this.user.setQuota(quota);
        }
    }

    public synchronized void onIOException(IOException e) {
        // There is no doubling here, so the next run retries at the same delay.
        this.inProgress = false;
    }

    public synchronized void onRemoteException(RemoteException e) {
        this.inProgress = false;
        retryDelayMs = 2 * retryDelayMs;
        if (retryDelayMs > 1200000L) {
            retryDelayMs = 1200000L;
        }
        ErrorReporter.reportError(e);
    }

    public synchronized void dispose() {
        // Clearing signer stops further sends and rescheduling; quota updates are no longer
        // stored.
        user = null;
        signer = null;
    }
}
