/*
 * In NodeTransferJob, schedule runs each queued state-changing callback, getBlockCopy decides
 * whether anything remains to fetch, attachTransfer registers the job for a fragment key and
 * address, receiveChunk takes rejected chunks, and removeNode follows finish.
 */
package com.lanladex.domain.content.remote.download.job;

import java.nio.ByteBuffer;

import app.job.QueuedTask;
import app.net.address.Address;
import app.storage.FragmentResponder;
import com.lanladex.common.data.BitArray;
import com.lanladex.common.data.PartialKey;
import com.lanladex.common.exception.NotConnectedToNetworkException;
import com.lanladex.data.dht.DhtListener;
import com.lanladex.data.dht.RequestCallback;

/**
 * Host of transfer jobs: schedules their tasks and receives their data.
 */
public interface TransferHost {

    void receiveChunk(short nodeIndex, int slot, ByteBuffer decompressedBuffer, boolean valid);

    void attachTransfer(PartialKey key, Address address, FragmentResponder fragmentResponder) throws NotConnectedToNetworkException;

    RequestCallback createRequest(Address address, PartialKey key, BitArray node, DhtListener dhtListener) throws NotConnectedToNetworkException;

    /**
     * NodeTransferJob calls hasAnyUnset on the result to choose between requesting and completing.
     */
    BitArray getBlockCopy(short nodeIndex);

    void schedule(QueuedTask task);

    int getPriority();

    BitArray getBitmap();

    void removeNode(short nodeIndex);
    
}
