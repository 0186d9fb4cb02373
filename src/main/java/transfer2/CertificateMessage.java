/*
 * Wraps a permission certificate in a record of one version byte followed by the certificate
 * bytes.
 */
package transfer2;

import com.lanladex.data.misc.certificates.PermissionCertificate;

import java.nio.ByteBuffer;

public class CertificateMessage {
    public static byte VERSION = 3;

    private PermissionCertificate certificate;

    public CertificateMessage(ByteBuffer in) {
        byte ver = in.get();
        assert ver == VERSION;

        this.certificate = PermissionCertificate.fromBytes(in);
    }

    public CertificateMessage(PermissionCertificate cert) {
        this.certificate = cert;
    }

    public ByteBuffer toBuffer() {
        // The buffer has a fixed capacity of 1200 bytes, and flipping it leaves it ready to read
        // from the start.
        ByteBuffer out = ByteBuffer.allocate(400 * 3);
        out.put(VERSION);
        certificate.toBytes(out);
        out.flip();
        return out;
    }

    public PermissionCertificate getCertificate() {
        return certificate;
    }
}
