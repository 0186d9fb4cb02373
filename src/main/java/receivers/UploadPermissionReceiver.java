package receivers;

import com.lanladex.data.misc.certificates.PermissionCertificate;

/**
 * Receives the upload permission certificate of an address hash reply (type 35).
 */
public interface UploadPermissionReceiver {
	void initHandler(PermissionCertificate permission);
}
