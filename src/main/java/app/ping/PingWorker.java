/*
 * Pings a fixed server address in a loop and reports a smoothed success rate and latency to weakly
 * held listeners. Each round sends one request through the RequestSender, folds the result into
 * running averages and notifies listeners. After a reply it sleeps out the rest of the one-second
 * interval. On a lookup or network failure it reports zero success and waits a minute. The loop
 * ends when no listeners remain or the thread is interrupted.
 */
package app.ping;

import relay.PingMessage;

import com.lanladex.common.addresses.EServerType;
import com.lanladex.common.addresses.NoAddressAvailableException;
import com.lanladex.common.addresses.ServerInfoManager;
import com.lanladex.common.data.SimpleAddress;
import com.lanladex.common.exception.NotConnectedToNetworkException;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;

public class PingWorker implements Runnable {
    /**
     * The averages weight each new sample 1/12 and the old value 11/12.
     */
    private static int averageWindow = 12;
    private static int pingIntervalMs = 1000;
    private static int backoffMs = 60000;
    
    private double successRate = 1;
    private float averageLatency = 0;
    
    private RequestSender requester;
    
    private WeakReference[] listeners = new WeakReference[0];
    
    private Thread thread = null;
    
    private SimpleAddress pingAddress;
    
    public PingWorker(RequestSender requester) {
        assert requester != null;
        
        this.requester = requester;
    }
    
    /**
     * Resolves the address once and caches it; a failed lookup throws, and the lookup is tried
     * again on the next call.
     */
    public SimpleAddress getPingAddress() throws UnknownHostException, NoAddressAvailableException {
        if (pingAddress == null) {
            pingAddress = new SimpleAddress(
                    ServerInfoManager.getInstance().getServerInfo(EServerType.PING_A).getAddress().getAddressBytes(),
                    13200);
        }

        return pingAddress;
    }
    
    public void run() {
        try {
            while (true) {
                if (listeners.length == 0) break;
                
                try {
                    // One attempt that times out after the interval, so a miss takes about one
                    // interval.
                    PingMessage response = requester.request(getPingAddress(), 1, pingIntervalMs);
                    if (response == null) {
                        // A miss decays the rate: from 1.0 it drops to 11/12, about 0.917.
                        successRate = successRate * (averageWindow - 1) / averageWindow;
                    } else {
                        // RequestSender stores the measured round trip in the source port.
                        int latency = response.getSourcePort();
                        // Example: with an old average of 0 and a latency of 120, the new average
                        // is (120 + 0) / 12 = 10.
                        averageLatency = (latency + averageLatency * (averageWindow - 1)) / averageWindow;
                        successRate = (1.0 + successRate * (averageWindow - 1)) / averageWindow;
                        if (latency < pingIntervalMs) {
                            synchronized (this) {
                                // Sleeps so rounds start about one interval apart, e.g. 1000 - 120
                                // = 880 ms.
                                wait(pingIntervalMs - latency);
                            }
                        }
                    }
                    
                    notifyListeners();
                } catch (NotConnectedToNetworkException e) {
                    backOff();
                } catch (UnknownHostException e) {
                    backOff();
                } catch (NoAddressAvailableException e) {
                    backOff();
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        } finally {
            thread = null;
        }
    }

    private void backOff() throws InterruptedException {
        successRate = 0;
        notifyListeners();
        
        synchronized (this) {
            wait(backoffMs);
        }
    }
    
    private void notifyListeners() {
        for (int i = 0; i < listeners.length; i++) {
            PingListener listener = (PingListener) listeners[i].get();
            
            if (listener == null) {
                // Drops a collected listener; decrementing i revisits the slot that the next entry
                // shifted into.
                removeListener(i--);
            } else {
                listener.onPingStatus(successRate, (int) averageLatency);
            }
        }
    }

    private void removeListener(int index) {
        WeakReference[] updatedListeners = new WeakReference[listeners.length - 1];
        System.arraycopy(listeners, 0, updatedListeners, 0, index);
        System.arraycopy(listeners, index + 1, updatedListeners, index, listeners.length - index - 1);
        listeners = updatedListeners;
    }
}
