/*
 * Collects offers for one fragment and sends a single request for the preferred one. The
 * synchronized methods and the done flag ensure that only the first of run and cancel acts.
 */
package transfer2;

import app.net.address.Address;
import app.scheduling.Scheduler;
import com.lanladex.common.data.NodeId;
import net.peer.OfferMessage;

public class DelayedRequest implements Runnable{
    private OfferMessage request;
    private Address source;
    private boolean done = false;
    private RequestHandler handler;

    public DelayedRequest(RequestHandler handler) {
        this.handler = handler;
    }

    // Collects offers for a short delay and keeps the preferred one.
    public synchronized void schedule(OfferMessage offer, Address from){
        if(!done){
            if(request == null){
                // Only the first offer schedules the run, 400 ms later, and later offers that
                // arrive before then can still replace it.
                Scheduler.scheduleCritical(400L, this);
            }
            if(offer.isPreferredOver(request, 10000)){
                request = offer;
                source = from;
            }
        }
    }

    public synchronized void run() {
        if(!done){
            done = true;
            // The last argument, 2, is the limit passed on to the transfer.
            handler.sendRequest(request.getOwnerRef(), request.getReceiverId(), request.getRef(), source, request.getRate(), 2);
        }
    }

    public synchronized boolean cancel(NodeId receiver) {
        if(!done){
            done = true;
            handler.handleResponse(receiver);
            return true;
        }
        return false;
    }
}
