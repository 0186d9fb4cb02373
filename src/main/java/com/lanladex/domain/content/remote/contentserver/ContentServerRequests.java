package com.lanladex.domain.content.remote.contentserver;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.persistence.serialization.LazyBytes;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;

import chunk.PlainChunk;

/**
 * Interface for the client-side proxy of the Content Server that sends requests for the server.
 */
public interface ContentServerRequests extends ContentServerOperations {

    /**
     * The reply arrives through the listener's setOnline callback.
     */
    void sendKeyRequest(OnlineStateListener listener, HashKey hashkey);
	
    /**
     * Sends a file request for the given fragments and content state.
     * 
     * @param listener for incoming events
     * @param chunk
     * @param keys
     */
    void sendFileRequest(LockStateListener listener, PlainChunk chunk, KeyKey keys);

    /**
     * The reply arrives through ChunkListener.onBytes as raw bytes.
     */
    void sendHashRequest(ChunkListener listener, HashKey hashKey);

    /**
     * The reply arrives through DataSinkListener.onSinkReady.
     */
    void sendWriteRequest(DataSinkListener listener, HashKey hashKey, LazyBytes bytes);

    /**
     * Replies arrive through FileUpdateListener.onFileUpdated, which carries a finished flag.
     */
    void sendSignedRequest(FileUpdateListener listener, HashKey hashKey, int size,
            KeyKey fileKey, long remoteModificationTime, AbstractSignedMessage message);

}
