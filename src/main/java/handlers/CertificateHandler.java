package handlers;

import com.lanladex.data.misc.certificates.PermissionCertificate;

/**
 * Receives the upload permission certificate of a list server reply (types 36/37).
 */
public interface CertificateHandler {
	void setCertificate(PermissionCertificate certificate);
}
