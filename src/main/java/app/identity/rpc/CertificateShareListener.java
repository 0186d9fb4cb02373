/*
 * Callback that takes the same five values, in the same order, as CertificateGrantListener:
 * certificate, quota, pending lists, block list message and device record. It is also an
 * ErrorListener.
 */
package app.identity.rpc;

import com.lanladex.data.misc.certificates.UserCertificate;
import com.lanladex.domain.identity.relation.PendingList;
import com.lanladex.domain.identity.users.Quota;

import app.sync.BlockListMessage;
import app.sync.DeviceRecord;
import client.ErrorListener;

public interface CertificateShareListener extends ErrorListener {
    public void onCertificateShare(UserCertificate certificate, Quota quotaEntry, PendingList[] pendingLists, BlockListMessage blockListMessage, DeviceRecord deviceRecord);
}
