package protocol;

import com.lanladex.data.misc.certificates.PermissionCertificate;

/**
 * Receives the permission certificate issued for an upload.
 */
public interface ElementRecord
{
	void onCertificateIssued(PermissionCertificate certificate);
}
