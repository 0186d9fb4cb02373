/*
 * Listener for the key lookup that UserMessageService.enqueue starts when a recipient's sessions
 * are not cached. A non-empty result is cached, and the held message is queued for the first
 * entry's active sessions. Connection-type failures retry by enqueuing the message again after
 * 30000 ms. Other remote failures are thrown as ApplicationRuntimeException.
 */
package messaging;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.rmi.exception.RemoteException;
import app.cache2.LoginSessions;
import app.message2.RecipientMessage;
import app.identity.rpc.BatchListener;
import app.scheduling.Scheduler;

import java.io.IOException;

class StoreKeysCallback implements BatchListener {
	final UserMessageService owner;
    private final RecipientMessage transport;

    StoreKeysCallback(UserMessageService outer, RecipientMessage transport) {
    	owner = outer;
        this.transport = transport;
    }

	/**
	 * On an IO failure the message is enqueued again in half a minute, which looks its keys up
	 * anew.
	 */
	public void onIOException(IOException clue) {
		Scheduler.schedulePatient(30000L, () -> owner.enqueue(transport));
	}
	
	public void onRemoteException(RemoteException clue) {
		if(clue.isTreatAsConnectionProblem()){
			// null is passed as the cause because onIOException never reads its argument.
			onIOException(null);
		}else{
			throw new ApplicationRuntimeException(clue);
		}
	}
	
	public void onBatch(ElementKey[] keys, LoginSessions[] sessions, long requestId) {
	    assert sessions!=null;
	    // An empty result drops the message: nothing is queued and no retry follows.
	    if(sessions.length>0){
	        owner.store.putAll(keys, sessions);
	        // Only sessions[0] is used for delivery, even when more were returned.
	        owner.queue.enqueue(transport, sessions[0].getActiveSessions());
	    }
	}
}
