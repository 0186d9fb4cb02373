/*
 * Uploads one produced fragment through the storage connection, starting the transfer in the
 * constructor and acting as the listener for its result. An error restarts the transfer until
 * retries run out, then the worker fails and reports onAborted; a stored result reports
 * onCompleted. After either, running is false, the fragment is disposed and later callbacks are
 * ignored.
 */
package upload.worker;

import app.storage.StoreResultListener;

import com.lanladex.common.data.ContentKey;
import com.lanladex.common.data.NodeId;
import com.lanladex.common.exception.NotConnectedToNetworkException;
import com.lanladex.data.dht.Abortable;
import com.lanladex.data.misc.certificates.PermissionCertificate;
import com.lanladex.domain.content.remote.upload.production.ProducedFragment;

public class UploadWorker implements StoreResultListener {
    private ProducedFragment element;
    private boolean replace;
    private boolean running;
    private int retriesLeft;
    private UploadQueue manager;

    private Abortable transfer;

    public UploadWorker(ProducedFragment element, UploadQueue manager, boolean replace) {
        assert null != element;
        assert null != manager;
        this.replace = replace;
        this.element = element;
        this.manager = manager;
        this.running = true;
        this.retriesLeft = 3;
        startTransfer();
    }

    public ProducedFragment getElement() {
        return element;
    }

    private void retry() {
        assert running;
        // Post-decrement: starting from 3, the first three errors each restart the transfer and
        // the fourth fails, so up to four attempts in all.
        if (retriesLeft-- > 0) {
            try {
                // The transfer start may throw these without declaring them.
                if (false) {
                    throw (NotConnectedToNetworkException) null;
                }
                if (false) {
                    throw (InterruptedException) null;
                }
                startTransfer();
            } catch (NotConnectedToNetworkException e) {
                fail();
            } catch (InterruptedException e) {
                fail();
                Thread.currentThread().interrupt();
            }
        } else {
            fail();
        }
    }

    private void startTransfer() {
        ContentKey location = new ContentKey(element.getHash(), manager.getHashKey());
        if (replace) {
            // A replace upload requires the fragment to already have a location.
            if (element.getLocation() != null) {
                transfer = manager.getStorageConnection().streamBlock(
                        element.getLocation(), true, location, element.getFile(),
                        this);
            } else {
                assert false;
            }
        } else {
            transfer = this.manager.getStorageConnection().streamBlock(
                    element.getLocation(), false, location, element.getFile(), this);
        }
    }

    /**
     * Aborts the file transfer.
     */
    public void abort() {
        assert null != transfer;
        // With retries at zero, the onError call below finds running true and fails the worker, so
        // the queue gets onAborted without waiting for the transfer's own error.
        disableRetries();
        transfer.abort();
        // Don't wait, just notify listeners.
        onError(null);
    }

    public synchronized void onError(Exception e) {
        if (running) {
            retry();
        }
    }

    public synchronized void onFragmentStored(ContentKey block, NodeId node) {
        if (running) {
            assert !replace || node.isReserved();
            stop();
            // Replace uploads report a null node, matching the assertion in
            // UploadQueue.onCompleted.
            manager.onCompleted(this, replace, replace ? null : node);
        }
    }

    private void fail() {
        stop();
        this.manager.onAborted(this, replace);
    }

    private void stop() {
        this.running = false;
        element.dispose();
    }

    public void disableRetries() {
        retriesLeft = 0;
    }

    public boolean isReplace() {
        return replace;
    }

    public PermissionCertificate getCertificateStore() {
        return element.getCertificate();
    }
}
