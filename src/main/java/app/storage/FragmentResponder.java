package app.storage;

import com.lanladex.data.dht.Contact;
import com.lanladex.data.dht.PrioritizedRequestFactory;

/**
 * A fragment acknowledgement listener that also receives the request built from a fragment reply.
 */
public interface FragmentResponder extends FragmentAckListener, Contact
{

    /**
     * Called to notify the caller about an upload result
     *
     * @param requestId number of the reference the reply was sent for
     * @param request the request built from the reply
     */
    void onResult(int requestId, PrioritizedRequestFactory request);
}
