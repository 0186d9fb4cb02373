/*
 * Hands the results of a certificate grant to the session service, then schedules its owning
 * ConnectionHandler to run again, which requests the keys anew.
 */
package app.session;

import com.lanladex.data.misc.certificates.UserCertificate;
import com.lanladex.domain.identity.relation.PendingList;
import com.lanladex.domain.identity.users.Quota;
import app.scheduling.Scheduler;
import services.ServiceLocator;
import app.sync.BlockListMessage;
import app.sync.DeviceRecord;

class AuthenticatedTask implements Runnable {

    final ConnectionHandler owner;
    private final UserCertificate certificate;
    private final Quota user;
    private final DeviceRecord handler;
    private final PendingList[] relations;
    /**
     * These values are passed unchanged to onSyncCompleted.
     */
    private final BlockListMessage listener;

    AuthenticatedTask(final ConnectionHandler owner, final UserCertificate certificate,
            final Quota user, final DeviceRecord handler, final PendingList[] relations,
            final BlockListMessage listener) {
        this.owner = owner;
        this.certificate = certificate;
        this.user = user;
        this.handler = handler;
        this.relations = relations;
        this.listener = listener;
    }

    public void run() {
        // Runs on the disk I/O scheduler. Afterwards the owner is rescheduled after 17,280,000 ms,
        // which is 4.8 hours.
        ServiceLocator.getSession().onSyncCompleted(owner, certificate, user, handler,
                relations, listener);
        // Runs the owner again later.
        Scheduler.schedulePatient(17280000L, owner);
    }
}
