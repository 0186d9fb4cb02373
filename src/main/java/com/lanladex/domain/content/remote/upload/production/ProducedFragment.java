package com.lanladex.domain.content.remote.upload.production;

import app.logging.ErrorReporter;
import app.net.address.Address;
import transfer.ByteSource;

import com.lanladex.common.data.PartialKey;
import com.lanladex.data.misc.certificates.PermissionCertificate;

import java.io.IOException;

/**
 * This class encapsulates all data used by a fragment during its lifetime in
 * the upload phase. Each instance corresponds to exactly one fragment.
 * 
 * 
 */
public class ProducedFragment {

	private final PermissionCertificate certificate;
	private final PartialKey hash;
	private final short index;
	private final ByteSource file;

	/**
	 * Constructor for new <code>ProducedFragment</code>s.
	 */
	public ProducedFragment(PermissionCertificate cert, short index, PartialKey key,
			ByteSource source, int len) {

		this.certificate = cert;
		this.index = index;
		this.file = source;
		this.hash = key;

		// Requires a non-null hash, a certificate permitting it, and a source of exactly len
		// bytes. These are checked only when assertions are enabled.
		assert hash != null;
		assert cert.isPermitted(this.hash);
		assert file.getSize() == len : "Expected len: " + len + ", found: "
				+ file.getSize();

	}// ProducedFragment()

	public short getIndex() {
		return index;
	}// getIndex()

	public PartialKey getHash() {
		return hash;
	}// getHash()

	public Address getLocation() {
		// The receiver is looked up in the certificate by fragment hash.
		return certificate.getReceiverAddress(hash);
	}// getLocation()

	public ByteSource getFile() {
		return file;
	}// getFile()

	public PermissionCertificate getCertificate(){
		return certificate;
	}//getCertificate()
	
	public boolean dispose() {
		try {
			// Close errors are reported, but deletion is still attempted; the result of the delete
			// is returned.
			file.close();
		} catch (IOException e) {
			ErrorReporter.reportError(e);
		}
		return file.delete();
	}// dispose()

	@Override
	public String toString() {
		// Needs a non-null certificate.
		return "Frag " + index + " with key " + hash + " of file "
				+ certificate.getFileHash();
	}// toString()

}// class ProducedFragment
