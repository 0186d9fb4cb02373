/*
 * Holds what a fragment transfer shares: the content hash, the target fragment, the host, the
 * stats listener and the current RequestCallback. The request is the only link to a running
 * transfer: requestData forwards to it, while reset, checkIntegrity and endRequest drop it, and
 * endRequest ends it first. Changes are reported to an optional TransferCallback set through
 * setListener.
 */
package com.lanladex.domain.content.remote.download.job;

import container.ObtainedContainer;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.NodeId;
import com.lanladex.data.dht.DhtListener;
import com.lanladex.data.dht.RequestCallback;
import net.stream.message.DataMessage;

/**
 * Base of the jobs transferring a fragment.
 */
public abstract class AbstractTransferJob implements DhtListener {

	protected TransferStats  stateListener;
	protected final HashKey hash;
	/**
	 * Null whenever no transfer is running; each use in this class checks for null first.
	 */
	protected RequestCallback request;

	protected ObtainedContainer fragment;
	protected TransferHost host;
	
	private TransferCallback listener;
	
    /**
     * @param stateListener The listener for state changes.
     * @param host The host of this job.
     * @param hash The hash of the content.
     * @param fragment The target fragment.
     */
    public AbstractTransferJob(TransferStats stateListener, TransferHost host, HashKey hash, ObtainedContainer fragment) {
        super();
        this.stateListener = stateListener;
        this.hash = hash;
        this.fragment = fragment;
        this.host = host;
    }
	
	public int getWindow(int intentions) {
        return DataMessage.blockCount(intentions);
	}
	
	public void reset() {
		request = null;		
	}
	
	public void checkIntegrity() {
		request = null;
	}

    /**
     * Does nothing without a request, so calls made before a request starts or after it ends are
     * ignored.
     */
    public void requestData(int amount) {
        if (null != request)
            request.request(amount);
    }
	
	/**
	 * Returns true only if a request existed; it is ended before the reference is cleared, so a
	 * second call returns false.
	 */
	public boolean endRequest() {
        if(request != null) {
            request.end();
            request = null;
			return true;
		}
		
		return false;
	}

	public void accept(Object value) {
	}
	
	public ObtainedContainer getFragment() {
		return fragment;
	}

	public void setListener(TransferCallback listener) {
		this.listener = listener;
	}
	
	protected void notifyStateChanged() {
	    // Reads the listener once so the null check and the call see the same value even if
	    // setListener runs in between.
	    TransferCallback callback = this.listener;
		if(callback != null)
			callback.notifyChanged();
	}
	
	protected void notifyNodeAdded(NodeId nodeId) {
		assert nodeId != null;
	    TransferCallback callback = this.listener;
		if(callback != null)
			callback.notifyNodeStarted(nodeId);
	}
	
	/**
	 * The removal is reported through the callback's notifyNodeProgress.
	 */
	protected void notifyNodeRemoved(NodeId nodeId) {
		assert nodeId != null;
	    TransferCallback callback = this.listener;
		if(callback != null)
			callback.notifyNodeProgress(nodeId);
	}
}
