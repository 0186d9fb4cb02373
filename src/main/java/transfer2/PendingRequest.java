/*
 * Turns a received fragment message into a request factory. It keeps the peer, sequence number,
 * owner reference, length and rate. On createRequest it opens a download, sends a RegisterMessage
 * to the peer, and schedules a ResultNotifier that resends the message one second later if the
 * download has not started.
 */
package transfer2;

import app.messaging.MessageFactory;
import app.net.address.Address;
import app.scheduling.Scheduler;
import app.transfer2.ChunkDownload;
import com.lanladex.common.data.BitArray;
import com.lanladex.data.dht.DhtListener;
import com.lanladex.data.dht.PrioritizedRequestFactory;
import com.lanladex.data.dht.RequestCallback;
import net.peer.FragmentMessage;
import net.peer.RegisterMessage;

public class PendingRequest implements PrioritizedRequestFactory {
    /**
     * peer and network are package-private because ResultNotifier reads them.
     */
    Address peer;
    private PeerRef reference;
    private BufferedSequenceNumber sequence;
    private int size;
    private int priority;
    MessageFactory network;

    public PendingRequest(MessageFactory network, Address address, FragmentMessage data) {
        this.peer = address;
        this.sequence = data.getRef();
        this.size = data.getFragmentLen();
        this.reference = data.getOwnerRef();
        this.priority = data.getRate();
        this.network = network;
    }

    public int getPriority() {
        return priority;
    }

    public RequestCallback createRequest(DhtListener callback, BitArray required, BitArray attempted, int position) {
        assert callback != null;

        ChunkDownload download = network.createDownload(peer, sequence, reference, this.size, required, attempted, position, callback, 2, 6000);

        // A position of -1 is sent as 0.
        RegisterMessage msg = new RegisterMessage(download.getRate(), reference, attempted, position == -1 ? 0 : position);
        network.getContext().send(peer, msg, false);
        Scheduler.scheduleCritical(1000L, new ResultNotifier(this, download, msg));

        return download;
    }

    public int comparePriority(PrioritizedRequestFactory other) {
        assert other != null;
        // Subtraction orders by priority ascending: priority 5 against 3 gives 2, so the first
        // compares greater.
        return getPriority() - other.getPriority();
    }

    public int compareTo(Object other) {
        return comparePriority((PrioritizedRequestFactory) other);
    }
}
