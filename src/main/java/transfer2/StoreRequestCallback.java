/*
 * Holds the message bus, data source, sequence number and reference that startStore needs to open
 * an outgoing transfer, which it creates with no result callback. It matches contacts by the peer
 * address and ignores timeouts and cancels. Through getIndex it gives a TimeoutEntry a 15000 ms
 * timeout.
 */
package transfer2;

import app.messaging.MessageFactory;
import app.net.address.Address;
import bus.MessageBus;
import com.lanladex.common.data.BitArray;
import com.lanladex.data.dht.Contact;
import transfer.DataSource;

public class StoreRequestCallback implements Contact {
    private DataSource connection;
    private Address peer;
    private MessageBus context;
    private BufferedSequenceNumber sequenceNumber;
    private PeerRef reference;

    public StoreRequestCallback(MessageBus context, Address from, BufferedSequenceNumber sequence, PeerRef ref,
                                DataSource connection) {
        this.connection = connection;
        this.context = context;
        this.sequenceNumber = sequence;
        this.reference = ref;
        this.peer = from;
    }

    public void startStore(MessageFactory network, Address source, BitArray indices, int position, int rate, int limit) {
        // The created transfer is not kept, so this class cannot abort it later.
        network.createTransfer(context, connection, indices, source, sequenceNumber, reference, position, rate,
                null, limit);
    }

    @Override
    public void setQuality(int val) {
    }

    @Override
    public boolean isSameAs(Address address) {
        return peer.isSameAs(address);
    }

    @Override
    public void onTimeout(int number) {
    }

    @Override
    public int getIndex() {
        return 15000;
    }
}
