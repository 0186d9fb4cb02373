/*
 * Callback that receives one added UserCertificate; it also extends ErrorListener.
 */
package app.identity.rpc;

import com.lanladex.data.misc.certificates.UserCertificate;

import client.ErrorListener;

public interface CertificateAddListener extends ErrorListener {
    public void onCertificateAdded(UserCertificate certificate);
}
