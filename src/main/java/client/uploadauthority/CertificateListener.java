/*
 * Callback that receives a PermissionCertificate reply and, through ErrorListener, error
 * notifications.
 */
package client.uploadauthority;

import client.ErrorListener;

import com.lanladex.data.misc.certificates.PermissionCertificate;

public interface CertificateListener extends ErrorListener
{
	public void receiveCertificates(PermissionCertificate reply);
}
