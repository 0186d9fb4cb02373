/*
 * Completes a response future with the permission certificate passed to either listener method, so
 * a caller blocked on that future receives the certificate as its result.
 */
package com.lanladex.domain.content.remote.lists;

import protocol.ElementRecord;

import client.ResponseFuture;
import client.uploadauthority.CertificateListener;

import com.lanladex.data.misc.certificates.PermissionCertificate;

/**
 * Callback for asynchronous remote calls
 */
class CertificateCallback extends ResponseFuture implements ElementRecord, CertificateListener {

	final RemoteListClient owner;
	
	CertificateCallback(RemoteListClient owner) {
		this.owner = owner;
	}
	
	@Override
	public void receiveCertificates(PermissionCertificate grant) {
		setResult(grant);
	}

	public void onCertificateIssued(PermissionCertificate certificate) {
		setResult(certificate);
	}
}
