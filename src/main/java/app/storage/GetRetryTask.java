package app.storage;

import app.dht.stats.TimedDhtTransfer;
import app.net.address.Address;
import transfer2.BufferedSequenceNumber;

import com.lanladex.common.data.ContentKey;
import com.lanladex.common.exception.NotConnectedToNetworkException;

/**
 * Re-dispatches a download with one fewer retry left.
 */
class GetRetryTask implements Runnable
{

    final StorageNodeConnection store;
    private final BufferedSequenceNumber node;
    private final ContentKey data;
    private final Address sender;
    private final TimedDhtTransfer callback;
    private final int retries;
    private final int timeout;

    /**
     * The parameter node is the connection (field store), and contact is the request sequence
     * (field node).
     */
    GetRetryTask(StorageNodeConnection node, BufferedSequenceNumber contact, ContentKey data, Address sender, TimedDhtTransfer callback, int retries, int timeout)
    {
        this.store = node;
        this.node = contact;
        this.data = data;
        this.sender = sender;
        this.callback = callback;
        this.retries = retries;
        this.timeout = timeout;
    }

    public void run()
    {
        //-- only retry while the request is still registered
        if (store.channel.lookup(node, false) != null)
        {
            try
            {
                // Each rescheduled attempt passes retries - 1.
                store.dispatchDownload(node, data, sender, callback, retries - 1, timeout);
            }
            catch (NotConnectedToNetworkException ex)
            {
            }
        }
    }
}
