/*
 * Queued task handling the reply to a sent request: it either turns the reply into a running
 * request and moves the job to STARTED, or sends the job back to MAYBE_ONLINE. It acts only while
 * the job is still REQUEST_SENT, so a reply arriving after a reset is dropped.
 */
package com.lanladex.domain.content.remote.download.job;

import app.job.QueuedTask;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.security.exception.InvalidCertificateException;
import com.lanladex.common.tools.MonotonicClock;
import com.lanladex.data.dht.PrioritizedRequestFactory;

class RequestSentCallback implements QueuedTask {

	final NodeTransferJob parent;
	private final PrioritizedRequestFactory factory;

	RequestSentCallback(NodeTransferJob parent, PrioritizedRequestFactory data) {
		this.parent = parent;
		this.factory = data;
	}

	@Override
	public void perform() {
		if (parent.state != NodeTransferState.REQUEST_SENT) {
			return;
		}

		// With no free slot but a priority of at least 4000, nextCheckTime stays unchanged and
		// tryStartRequest may try again at once; a priority below 4000 waits 300000 ms.
		if (parent.stateListener.getFreeSlots() <= 0 || factory.getPriority() < 4000) {
			parent.setState(NodeTransferState.MAYBE_ONLINE);
			// try again in five minutes
			if (factory.getPriority() < 4000)
				parent.nextCheckTime = MonotonicClock.elapsedMillis() + 1000 * 60 * 5;
            
		} else {
			try {
				if (false) throw (InvalidCertificateException) null;
				parent.notifyNodeRemoved(parent.fragment.getNodeId());
				parent.requestSent = false;
				// The request is built from the host's bitmap, this node's block copy and the host
				// priority, with the job itself as listener.
				parent.request = factory.createRequest(parent, parent.host.getBitmap(), parent.host.getBlockCopy(parent.fragment.getNodeIndex()), parent.host.getPriority());
				parent.setState(NodeTransferState.STARTED);
			}
			catch (InvalidCertificateException e) {
				throw new ApplicationRuntimeException(e);
			}
		}
	}
}
