/*
 * Relays store events to a FragmentSink for one key. Within a TimeoutEntry, a cancel (setQuality)
 * and a timeout both lead to onDataRequest, and getIndex gives that entry a 5000 ms timeout.
 */
package transfer2;

import app.net.address.Address;
import app.storage.FragmentSink;
import com.lanladex.common.data.ContentKey;
import com.lanladex.data.dht.Contact;

public class StoreCallback implements Contact {
    private FragmentSink storage;
    private ContentKey key;

    public void storeEntry(Address peer, int num, boolean ok) {
        storage.onDataReply(key, ok, peer);
    }

    @Override
    public boolean isSameAs(Address address) {
        return true;
    }

    @Override
    public void setQuality(int quality) {
        storage.onDataRequest(key);
    }

    @Override
    public void onTimeout(int num) {
        storage.onDataRequest(key);
    }

    @Override
    public int getIndex() {
        return 5000;
    }
}
