package app.storage;

import app.net.address.Address;
import app.transfer2.ChunkDownload;
import transfer2.BufferedSequenceNumber;

import com.lanladex.common.data.BitArray;
import com.lanladex.common.data.ContentKey;
import com.lanladex.common.exception.NotConnectedToNetworkException;

/**
 * Re-dispatches an upload with one fewer retry left.
 */
class PutRetryTask implements Runnable
{

    final StorageNodeConnection store;
    private final BufferedSequenceNumber node;
    private final ContentKey data;
    private final int mode;
    private final BitArray dataKey;
    private final Address sender;
    private final ChunkDownload callback;
    private final int retries;
    private final int timeout;

    /**
     * The parameter node is the connection (field store), and contact is the request sequence
     * (field node).
     */
    PutRetryTask(StorageNodeConnection node, BufferedSequenceNumber contact, ContentKey data, int mode, BitArray key, Address sender, ChunkDownload callback, int retries, int timeout)
    {
        this.store = node;
        this.node = contact;
        this.data = data;
        this.mode = mode;
        this.dataKey = key;
        this.sender = sender;
        this.callback = callback;
        this.retries = retries;
        this.timeout = timeout;
    }

    public void run()
    {
        //-- only retry while the request is still registered
        if (store.channel.hasNode(node))
        {
            try
            {
                // Each rescheduled attempt passes retries - 1.
                store.dispatchUpload(data, mode, dataKey, node, sender, callback, retries - 1, timeout);
            }
            catch (NotConnectedToNetworkException ex)
            {
            }
        }
    }
}
