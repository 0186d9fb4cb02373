/*
 * Parses a version-1 certificate record and rejects it unless the user certificate matches the
 * sending peer and grants upload permission.
 */
package transfer2;

import app.net.address.Address;
import com.lanladex.common.security.exception.InvalidCertificateException;
import com.lanladex.data.misc.certificates.UserCertificate;

import java.nio.ByteBuffer;

public class CertificateRecord {
    public static byte VERSION = 1;

    private UserCertificate certificate;
    private long timestamp;

    public CertificateRecord(ByteBuffer in, Address peer) throws InvalidCertificateException {
        byte version = in.get();
        assert version == VERSION;
        certificate = UserCertificate.fromBuffer(in);
        certificate.verifyAddress(peer);
        if(!certificate.hasUploadPermission()){
            throw new InvalidCertificateException();
        }
        // The timestamp follows the certificate, so it is read only after both checks pass.
        timestamp = in.getLong();
    }
}
