/*
 * Runnable that re-sends a download request. When run, it checks that the request sequence is
 * still registered in the connection's routing table. If it is, it dispatches the download again
 * with the same key, peer, callback and timeout, but one retry fewer. If the registration is gone
 * by then, for example because a reply already consumed it, the run does nothing.
 */
package app.storage;

import app.dht.stats.TimedDhtTransfer;
import app.net.address.Address;
import transfer2.BufferedSequenceNumber;

import com.lanladex.common.data.ContentKey;
import com.lanladex.common.exception.NotConnectedToNetworkException;

class GetRetryTask implements Runnable
{

    final StorageNodeConnection connection;
    private final BufferedSequenceNumber sequence;
    private final ContentKey data;
    private final Address sender;
    private final TimedDhtTransfer callback;
    private final int retries;
    private final int timeout;

    /**
     * The parameter connection is the connection (field connection), and sequence is the request
     * sequence (field sequence).
     */
    GetRetryTask(StorageNodeConnection connection, BufferedSequenceNumber sequence, ContentKey data, Address sender, TimedDhtTransfer callback, int retries, int timeout)
    {
        this.connection = connection;
        this.sequence = sequence;
        this.data = data;
        this.sender = sender;
        this.callback = callback;
        this.retries = retries;
        this.timeout = timeout;
    }

    public void run()
    {
        //-- only retry while the request is still registered
        if (connection.routingTable.lookup(sequence, false) != null)
        {
            try
            {
                // A task built with retries 3 dispatches with 2. If the node is not connected, the
                // exception is swallowed and this run ends without sending.
                connection.dispatchDownload(sequence, data, sender, callback, retries - 1, timeout);
            }
            catch (NotConnectedToNetworkException ex)
            {
            }
        }
    }
}
