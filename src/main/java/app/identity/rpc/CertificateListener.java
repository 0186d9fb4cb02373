/*
 * Callback that receives a UserCertificate, a Quota, a BlockListMessage and a DeviceRecord: the
 * grant callback's values without the pending lists. It is also an ErrorListener.
 */
package app.identity.rpc;

import com.lanladex.data.misc.certificates.UserCertificate;
import com.lanladex.domain.identity.users.Quota;

import app.sync.BlockListMessage;
import app.sync.DeviceRecord;
import client.ErrorListener;

public interface CertificateListener extends ErrorListener {
    public void onCertificate(UserCertificate certificate, Quota quotaEntry, BlockListMessage blockListMessage, DeviceRecord deviceRecord);
}
