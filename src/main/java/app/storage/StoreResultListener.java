/*
 * Callback for a fragment store operation: it reports the stored key and node id, or an error, and
 * supplies the permission certificate for the operation.
 */
package app.storage;

import com.lanladex.common.data.ContentKey;
import com.lanladex.common.data.NodeId;
import com.lanladex.data.misc.certificates.PermissionCertificate;

public interface StoreResultListener
{

    void onFragmentStored(ContentKey key, NodeId id);

    void onError(Exception exception);

    /**
     *
     * @return the permission certificate for this store operation
     */
    PermissionCertificate getCertificateStore();
}
