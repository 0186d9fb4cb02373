/*
 * Type 1 message carrying an optional upload permission certificate, written as a presence byte
 * and then the certificate after the superclass fields. Dispatching hands the certificate to the
 * target, which must be a CertificateListener or the cast throws.
 */
package messages;

import client.uploadauthority.CertificateListener;

import com.lanladex.data.misc.certificates.PermissionCertificate;

import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class UploadPermissionMessage extends ProtocolMessage {
	private PermissionCertificate uploadPermission;

	public UploadPermissionMessage(PermissionCertificate uploadPermission) {
		this.uploadPermission = uploadPermission;
	}

	@Override
	public void dispatch(Object o) {
		((CertificateListener) o)
				.receiveCertificates(uploadPermission);
	}

	@Override
	public byte getType() {

		return 1;
	}

	public UploadPermissionMessage(ByteBuffer buf) {
		super(buf);
		assert (buf != null);
		// A zero byte means there is no certificate; any other value means one follows.
		byte nullcheck = buf.get();
		if (nullcheck == 0)
			this.uploadPermission = null;
		else
			this.uploadPermission = PermissionCertificate.fromBytes(buf);

	}

	@Override
	public void toBytes(ByteBuffer buf) {
		super.toBytes(buf);
		assert (buf != null);
		if (uploadPermission == null)
			buf.put((byte) 0);
		else {
			buf.put((byte) 1);
			uploadPermission.toBytes(buf);
		}

	}

	@Override
	public String toString() {
		String rv = super.toString();
		rv += "\t\tuploadpermission0: " + uploadPermission + "\n";
		return rv;
	}
}
