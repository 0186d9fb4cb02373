/*
 * Sends Content Server requests over the connection inherited from AbstractClient. Each request
 * method wraps its arguments in one message object and sends it with the protocol factory and the
 * CONTENT server type, handing over the listener that is to receive the reply or an error. The
 * class keeps no fields of its own, and the proxy flag is only passed to the base class. Each
 * request kind pairs with its own listener type, so the kind of answer a caller gets depends on
 * which method it used.
 */
package com.lanladex.domain.content.remote.contentserver;

import client.AbstractClient;
import chunk.PlainChunk;
import com.lanladex.common.addresses.EServerType;
import com.lanladex.common.addresses.EServiceType;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.persistence.serialization.LazyBytes;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;

import messages4.ChunkDescriptorMessage;
import messages4.HashKeyMessage;
import messages4.HashKeyMessage2;
import messages4.LazyLoadingMessage;
import messages4.MessageFactory;
import messages4.SignedKeyHashMessage;

/**
 * A client for connecting to the ContentServer.
 */
public class ContentServerClient extends AbstractClient implements
        ContentServerRequests {

    public ContentServerClient() {
        this(false);
    }

    /**
     * The base class gets a new MessageFactory, a null second argument and the proxy flag as
     * given.
     */
    public ContentServerClient(boolean proxy) {
        super(new MessageFactory(), null, proxy);
    }

    @Override
    public EServerType getServerType() {
        return EServerType.CONTENT;
    }

    @Override
    public EServiceType getServiceType() {
        return EServiceType.FRONTEND;
    }

    @Override
    public void sendFileRequest(LockStateListener listener, PlainChunk chunk, KeyKey keys) {
        // The chunk and the keys travel together in one ChunkDescriptorMessage; the result reaches
        // the caller through setLocked.
        connection.send(protocolFactory, getServerType(),
                new ChunkDescriptorMessage(chunk, keys), listener);
    }

    @Override
    public void sendWriteRequest(DataSinkListener listener, HashKey hashKey, LazyBytes bytes) {
        connection
                .send(protocolFactory, getServerType(), new LazyLoadingMessage(hashKey, bytes), listener);
    }

    @Override
    public void sendHashRequest(ChunkListener listener, HashKey hashKey) {
        connection.send(protocolFactory, getServerType(), new HashKeyMessage2(hashKey), listener);
    }

    @Override
    public void sendSignedRequest(FileUpdateListener listener, HashKey hashKey, int size, KeyKey fileKey, long remoteModificationTime, AbstractSignedMessage message) {
        // All arguments except the listener travel in one SignedKeyHashMessage, the signed message
        // included as given.
        connection.send(protocolFactory, getServerType(), new SignedKeyHashMessage(hashKey, size, fileKey, remoteModificationTime, message), listener);
    }

    @Override
    public void sendKeyRequest(OnlineStateListener listener, HashKey hashkey) {
        connection.send(protocolFactory, getServerType(), new HashKeyMessage(hashkey), listener);
    }
    
}
