/*
 * Response future for a node transfer that also acts as its failure callback; failures are ignored
 * here.
 */
package com.lanladex.domain.content.remote.download.job;

import client.ResponseFuture;
import app.listcheck.FailureCallback;

class TransferListenerAdapter extends ResponseFuture implements FailureCallback {
	final NodeTransferJob parent;
	TransferListenerAdapter(NodeTransferJob parent) {
		this.parent = parent;
	}
	public void onFailure() {
	}
}
