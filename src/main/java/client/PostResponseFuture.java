package client;

import com.lanladex.common.rmi.exception.PostNotAllowedException;
import com.lanladex.common.rmi.exception.RemoteException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A {@link PostResponseFuture} regards a request as successful, if the server responded
 * that this Request is regarded not correct, because the Request was not allowed to be
 * posted.
 */

public class PostResponseFuture extends ResponseFuture {

    private static final Log log = LogFactory.getLog(PostResponseFuture.class);

    public PostResponseFuture() {
        super();
    }

    @Override
    public final synchronized void onRemoteException(final RemoteException e) {
        // PostNotAllowedException counts as success with a null result. Other failures go through
        // handleRemoteException, which subclasses override since this method is final.
        if (e instanceof PostNotAllowedException) {
            super.setResult(null);
        } else {
            handleRemoteException(e);
        }
    }

    protected void handleRemoteException(final RemoteException e) {
        super.onRemoteException(e);
    }

}
