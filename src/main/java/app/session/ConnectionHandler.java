/*
 * Requests keys for a group element on one machine and acts on the result as a future. The
 * constructor sends the first request. A grant completes the future with the certificate and
 * queues an AuthenticatedTask, which later runs this handler again to refresh the keys. I/O and
 * remote errors are recorded and retried after thirty seconds through run. dispose clears the
 * element, after which run does nothing and a later grant completes with null.
 */
package app.session;

import app.element.GroupElement;

import client.ResponseFuture;
import app.identity.rpc.CertificateGrantListener;
import app.identity.rpc.IdentityServiceApi;
import app.scheduling.Scheduler;
import app.sync.BlockListMessage;
import app.sync.DeviceRecord;

import com.lanladex.common.data.MachineId;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.data.misc.certificates.UserCertificate;
import com.lanladex.domain.identity.relation.PendingList;
import com.lanladex.domain.identity.users.Quota;

import java.io.IOException;

/**
 * Requests the keys of a group element on a machine, retries on failure and
 * passes a granted certificate on.
 */

public class ConnectionHandler extends ResponseFuture implements Runnable, CertificateGrantListener {

    private IdentityServiceApi connector;
    private GroupElement address;
    private MachineId machineId;

    public ConnectionHandler(GroupElement address, MachineId machineId, IdentityServiceApi connector) {
        this.connector = connector;
        this.address = address;
        this.machineId = machineId;
        this.connector.requestKeysOnMachine(this, this.address.getInviteeKeys(), machineId, this.address.getSignature());
    }

    public synchronized void dispose() {
        super.setResult(null);
        address = null;
    }

    public synchronized void run() {
        if (address != null) {
            // Refreshes to the latest version so a retry uses the current keys and signature.
            address = (GroupElement) address.getLatestVersion();
            connector.requestKeysOnMachine(this, address.getInviteeKeys(), machineId,
                    address.getSignature());
        }
    }

    public void onCertificateGrant(UserCertificate certificate, Quota userAccount, PendingList[] relations,
            BlockListMessage blockList, DeviceRecord serverDeviceRecord) {
        ElementKey subscriber = null;
        synchronized (this) {
            if (address == null) {
                // Disposed: completes with null and schedules nothing.
                super.setResult(null);
            } else {
                subscriber = address.getSubscriber();
                super.setResult(certificate);
            }
        }

        // Scheduling happens outside the lock; a null subscriber completes the future without a
        // follow-up task.
        if (subscriber != null) {
            Scheduler.scheduleDiskIo(0, new AuthenticatedTask(this, certificate, userAccount, serverDeviceRecord,
                    relations, blockList));
        }
    }

    @Override
    public void onIOException(IOException exception) {
        super.onIOException(exception);
        // Retries through run after 30 s; run stops once the handler is disposed.
        Scheduler.schedulePatient(30 * 1000, this);
    }

    @Override
    public void onRemoteException(RemoteException exception) {
        super.onRemoteException(exception);
        Scheduler.schedulePatient(30 * 1000, this);
    }
}
