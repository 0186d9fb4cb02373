/*
 * Carries one optional PermissionCertificate as a message of type 37, and dispatch delivers it to
 * a CertificateHandler through setCertificate. It is encoded as a presence byte followed by the
 * certificate's own bytes, and decoded with PermissionCertificate.fromBytes.
 */
package messages5;

import com.lanladex.data.misc.certificates.PermissionCertificate;
import handlers.CertificateHandler;
import java.nio.ByteBuffer;
import message.ProtocolMessage;

public class UploadPermissionMessage2 extends ProtocolMessage {

    private PermissionCertificate permission;

    public UploadPermissionMessage2(PermissionCertificate permission) {
        this.permission = permission;
    }

    @Override
    public void dispatch(Object o) {
        // ReducedHashKeyMessage implements CertificateHandler, so dispatching to one of them
        // stores the certificate there in a new UploadPermissionMessage2.
        CertificateHandler h = (CertificateHandler) o;
        h.setCertificate(permission);
    }

    @Override
    public byte getType() {
        return 37;
    }

    public UploadPermissionMessage2(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        if (buffer.get() == 0) {
            permission = null;
        } else {
            permission = PermissionCertificate.fromBytes(buffer);
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        // A null certificate writes just the 0 byte.
        if (permission == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            permission.toBytes(buffer);
        }
    }

    @Override
    public String toString() {
        String s = super.toString();
        s += "\t\tuploadpermission0: " + permission + "\n";
        return s;
    }
}
