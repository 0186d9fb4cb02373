package app.storage;

import com.lanladex.data.dht.Contact;

/**
 * A contact that is told when a peer lacks the fragment.
 */
public interface FragmentAckListener extends Contact
{

    /**
     * Called when a contains reply reports that the peer does not hold the fragment
     *
     */
    void finish();
}
