/*
 * Every transfer callback is forwarded to the StoreResultListener, and each skips a null listener.
 * complete reports the fragment stored at remoteId, while onStopped, onError and onTimeout report
 * an error. A conflict cancels the pending offer, which then reports completion with the
 * conflicting node's id instead of sending. sendRequest may run only once, guarded by the accepted
 * flag, and it sends the certificate message ahead of the fragment bytes.
 */
package transfer2;

import app.messaging.MessageFactory;
import app.net.address.Address;
import app.storage.StoreResultListener;
import com.lanladex.common.data.ContentKey;
import com.lanladex.common.data.NodeId;
import com.lanladex.data.dht.Abortable;
import net.proxy.ChannelCallback;
import net.proxy.Dispatcher;
import net.peer.OfferMessage;
import protocol.Listener;
import transfer.ByteBufferSource;
import transfer.ByteSource;
import transfer.SendableTransfer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Sends one fragment. Offers go to DelayedRequest, which calls sendRequest once or, on conflict,
 * handleResponse. Results go to the StoreResultListener.
 */
public class RequestHandler implements ChannelCallback, StringHandler, Abortable {
    private StoreResultListener callback;
    private MessageFactory network;
    private ByteSource byteSource;
    private ContentKey key;
    private NodeId remoteId;
    private PeerRef reference;
    private boolean accepted;
    private SendableTransfer request;
    private DelayedRequest pending;
    private Listener receiver;

    public RequestHandler(MessageFactory network, ContentKey key, ByteSource byteSource, StoreResultListener callback, PeerRef ref) {
        this.callback = callback;
        accepted = false;
        assert network != null;
        this.key = key;
        this.network = network;
        this.reference = ref;
        this.byteSource = byteSource;
        // The network context is the default sender; onChannel replaces it, which affects the
        // transfer only if it happens before sendRequest.
        this.receiver = network.getContext();
        this.pending = new DelayedRequest(this);
    }

    public void onChannel(Dispatcher channel) {
        this.receiver = channel;
    }

    public void submitRequest(OfferMessage head, Address src) {
        pending.schedule(head, src);
    }

    void sendRequest(PeerRef ownerRef, NodeId receiverId, BufferedSequenceNumber ref, Address source, int rate, int limit) {

        assert !accepted;
        accepted = true;

        this.remoteId = receiverId;

        ByteBuffer certBuffer = new CertificateMessage(callback.getCertificateStore()).toBuffer();
        // Pairs the serialized certificate message with the fragment source to form the source of
        // the transfer.
        ByteBufferSource certificates = new ByteBufferSource(certBuffer, byteSource);

        // This handler is passed as the transfer's callback, so complete, onStopped, onError and
        // onTimeout below receive its results; there is no index set, and the position is 0.
        request = network.createTransfer(receiver, certificates, null, source, ref, ownerRef, 0, rate, this, limit);
    }

    @Override
    public void onConflict(Address sender, NodeId node) {
        // The cancel takes effect only while the offer is still pending; once the request has been
        // sent, it returns false and nothing is reported.
        pending.cancel(node);
    }

    public void onMessage(Address sender, NodeId receiverId, byte reason) {
    }

    void handleResponse(NodeId receiverId) {
        assert !accepted;
        this.remoteId = receiverId;
        // Reports success with window 0, so the listener is told that the fragment is stored at
        // the conflicting node.
        complete(0);
    }

    public void complete(int window) {
        // Each callback reads the listener into a local once, so the null check and the call use
        // the same reference.
        StoreResultListener callback = this.callback;
        if (callback != null) {
            callback.onFragmentStored(key, remoteId);
        }
    }

    public void onStopped(int status) {
        StoreResultListener callback = this.callback;
        if (callback != null) {
            callback.onError(new IOException("Transfer stopped by the receiver, status " + status));
        }
    }

    public void onError(Exception e, int window) {
        StoreResultListener callback = this.callback;
        if (callback != null) {
            callback.onError(e);
        }
    }

    public void onTimeout(int number) {
        StoreResultListener callback = this.callback;
        if (callback != null) {
            callback
                    .onError(new IOException("Timeout: ref = " + number + ", " + (request == null ? "?" : request.getDestination())
                            + ", " + remoteId));
        }
    }

    @Override
    public void setQuality(int quality) {
        assert accepted;
    }

    @Override
    public boolean isSameAs(Address address) {
        return true;
    }

    public void abort() {
        // Before sendRequest there is no transfer, so abort does nothing.
        if (request != null) {
            request.abort();
        }
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append(this.getClass().getName());
        str.append(":\n");
        str.append("\tRef: ");
        str.append(reference);
        str.append(":\n");
        str.append("\trecId: ");
        str.append(remoteId);
        str.append(":\n");
        str.append("\tkey: ");
        str.append(key);
        str.append(":\n");
        str.append("\taccepted: ");
        str.append(accepted);

        return str.toString();
    }

    @Override
    public int getIndex() {
        return 5000;
    }

    @Override
    public void onAck(int windows) {
    }
}
