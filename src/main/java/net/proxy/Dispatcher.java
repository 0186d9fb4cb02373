/*
 * Messages are serialized with a writer shared across sends and queued on a pipeline hosted by a
 * ChannelPool. That pool feeds pipeline data back into sendRaw, which wraps the bytes with a
 * source address using byte 0 and passes them to the transport. Any failure there is reported in
 * sampled form, together with the hex content, its length and the source. acknowledge passes each
 * envelope upstream wrapped as a DispatchedItem bound to this dispatcher.
 */
package net.proxy;

import app.logging.ErrorReporter;
import app.net.address.Address;
import app.net.address.Envelope;
import app.serializers.GrowableBufferWriter;
import app.session2.MessageRouter;
import com.lanladex.common.data.SimpleAddress;
import com.lanladex.common.tools.FormatUtils;
import dataproxy.DataProxyServer;
import protocol.Listener;
import protocol.codec.Message;

import java.nio.ByteBuffer;

/**
 * Sends messages through a lazily created data proxy pipeline and hands
 * received bytes to the message router.
 */
public class Dispatcher implements Listener {
    
    DataProxyServer pipeline;
    Listener upstream;
    private MessageRouter transport;
    private ChannelPool pipelineHost;
    private GrowableBufferWriter sendState;
    
    public Dispatcher(MessageRouter transport, Listener upstream) {
        this.transport = transport;
        this.upstream = upstream;
        sendState = new GrowableBufferWriter();
    }
    
    /**
     * Synchronized so that first calls made at the same time create only one pool and one
     * pipeline.
     */
    private synchronized DataProxyServer getPipeline() {
        if (pipeline == null) {
            pipelineHost = new ChannelPool(this);
            this.pipeline = DataProxyServer.create(pipelineHost);
        }
        return pipeline;
    }
    
    public void enqueue(SimpleAddress source, byte[] content) {
        // pipelineHost is read after getPipeline, which guarantees it has been set.
        getPipeline().sendData(pipelineHost, source, content);
    }
    
    public void sendRaw(SimpleAddress source, byte[] content) {
        try {
            transport.handle(this, new app.net.address.SimpleAddress(source, (byte) 0), ByteBuffer.wrap(content));
        } catch (Throwable thr) {
            ErrorReporter.reportSampled(new Exception("Dispatch Exception", thr), "Content: " + FormatUtils.bytesToHex(content) + ", (len: " + content.length + ", source: " + source + ")", 100);
        }
    }

    public void send(Address to, Message msg) {
        // The endpoint is taken from a copy of the address. The bytes come from the message
        // written through the shared sendState writer.
        enqueue(to.copy().getEndpoint(), msg.onFileRemoved(sendState));
    }

    
    public void deliverFlagged(Address to, Message msg, boolean flagged) {
    	// The flag has no effect here, and delivery is the same as send.
    	send(to, msg);
    }
    
    public void acknowledge(Envelope dispatchedEnvelope) {
        upstream.acknowledge(new DispatchedItem(this, dispatchedEnvelope));
    }

    
    public boolean isAvailable() {
        // Even this check creates the pipeline when none exists yet.
        return getPipeline().isConnected();
    }
}
