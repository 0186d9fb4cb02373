/*
 * Runnable that repeats an upload dispatch. When run, it checks that the request sequence is still
 * known to the connection's routing table. If it is, it dispatches the upload again with the same
 * key, mode, offset bits, peer, callback and timeout, but one retry fewer. If the sequence is gone
 * by then, the run does nothing.
 */
package app.storage;

import app.net.address.Address;
import app.transfer2.ChunkDownload;
import transfer2.BufferedSequenceNumber;

import com.lanladex.common.data.BitArray;
import com.lanladex.common.data.ContentKey;
import com.lanladex.common.exception.NotConnectedToNetworkException;

class PutRetryTask implements Runnable
{

    final StorageNodeConnection connection;
    private final BufferedSequenceNumber sequence;
    private final ContentKey data;
    private final int mode;
    private final BitArray offsetAnnounce;
    private final Address sender;
    private final ChunkDownload callback;
    private final int retries;
    private final int timeout;

    /**
     * The parameter connection is the connection (field connection), and sequence is the request
     * sequence (field sequence).
     */
    PutRetryTask(StorageNodeConnection connection, BufferedSequenceNumber sequence, ContentKey data, int mode, BitArray offsetAnnounce, Address sender, ChunkDownload callback, int retries, int timeout)
    {
        this.connection = connection;
        this.sequence = sequence;
        this.data = data;
        this.mode = mode;
        this.offsetAnnounce = offsetAnnounce;
        this.sender = sender;
        this.callback = callback;
        this.retries = retries;
        this.timeout = timeout;
    }

    public void run()
    {
        //-- only retry while the request is still registered
        if (connection.routingTable.hasNode(sequence))
        {
            try
            {
                // A task built with retries 2 dispatches with 1. If the node is not connected, the
                // exception is swallowed and this run ends without sending.
                connection.dispatchUpload(data, mode, offsetAnnounce, sequence, sender, callback, retries - 1, timeout);
            }
            catch (NotConnectedToNetworkException ex)
            {
            }
        }
    }
}
