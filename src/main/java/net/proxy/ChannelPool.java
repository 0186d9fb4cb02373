/*
 * Serves as both the queue and the data endpoint for Dispatcher's proxy pipeline. add only stamps
 * the activity time, so isEmpty depends on elapsed time rather than on any stored requests. Each
 * take hands out a new DispatchJob bound to this pool. Data received from the pipeline goes back
 * into the dispatcher's sendRaw.
 */
package net.proxy;

import app.logging.ErrorReporter;
import client.ErrorListener;
import com.lanladex.common.data.SimpleAddress;
import com.lanladex.common.rmi.client.DispatchJob;
import com.lanladex.common.rmi.client.RequestQueue;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.common.tools.MonotonicClock;
import dataproxy.DataReceiver;
import dataproxy.DataSender;

import java.io.IOException;

/**
 * Request queue of the dispatcher. It counts as empty when nothing was
 * added during the last 30 seconds.
 */
public class ChannelPool implements RequestQueue, DataReceiver, DataSender {

    private Dispatcher dispatcher;
    private long lastActivity;

    public ChannelPool(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void add(ErrorListener listener, short msg) {
        lastActivity = MonotonicClock.elapsedMillis();
    }

    public boolean isEmpty() {
        // With add at 1000 ms, a check at 31000 gives 30000, which is not over the limit, so the
        // queue is not empty. At 31001 it reads empty.
        if (MonotonicClock.elapsedMillis() - lastActivity > 30000L) {
            return true;
        } else {
            return false;
        }
    }

    public DispatchJob takeJob(short msg, boolean ignoreDelay) {
        return new DispatchJob(this, msg);
    }

    public DispatchJob getJob(short msg) {
        return takeJob(msg, false);
    }

    public DispatchJob[] takeAll() {
        // Always a single job for message 0.
        return new DispatchJob[] { takeJob((short) 0, false) };
    }
    
    public int size() {
        return -1;
    }

    public void receiveData(SimpleAddress source, byte[] content) {
        dispatcher.sendRaw(source, content);
    }
    
    public void receiveData2(SimpleAddress source, byte[] content) {
    	dispatcher.sendRaw(source, content);
    }

    public void onIOException(IOException ioe) {
        // With the timestamp at -30000, the difference exceeds 30000 whenever the clock reads
        // above 0. The queue then reads empty until the next add.
        this.lastActivity = -30000L;
    }

    public void onRemoteException(RemoteException re) {
        ErrorReporter.reportError(re);
    }
}
