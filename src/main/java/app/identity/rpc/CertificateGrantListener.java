/*
 * Reply callback for requestKeysOnMachine. It receives a UserCertificate, a Quota, a PendingList
 * array, a BlockListMessage and a DeviceRecord, in that order, and is also an ErrorListener.
 */
package app.identity.rpc;

import com.lanladex.data.misc.certificates.UserCertificate;
import com.lanladex.domain.identity.relation.PendingList;
import com.lanladex.domain.identity.users.Quota;

import app.sync.BlockListMessage;
import app.sync.DeviceRecord;
import client.ErrorListener;

public interface CertificateGrantListener extends ErrorListener {
    public void onCertificateGrant(UserCertificate certificate, Quota quotaEntry, PendingList[] pendingLists, BlockListMessage blockListMessage, DeviceRecord deviceRecord);
}
