/*
 * Runnable that repeats a key request. When run, it turns the saved key collection into an
 * ElementKey array and asks the parent session's transport for those keys, reporting to the given
 * listener.
 */
package messaging;

import com.lanladex.common.domain.ElementKey;
import app.identity.rpc.BatchListener;

import java.util.Collection;

class ForwardKeysTask implements Runnable {
	final KeyUpdateCallback parent;
    private final BatchListener target;
    private final Collection keyList;

    ForwardKeysTask(KeyUpdateCallback parent, BatchListener callback, Collection keys) {
    	this.parent = parent;
        this.target = callback;
        this.keyList = keys;
    }

	public void run() {
	    // The array cast requires every element of keyList to be an ElementKey, or an
	    // ArrayStoreException follows.
	    parent.session.transport.requestForKeys(target, (ElementKey[]) keyList.toArray(new ElementKey[keyList.size()]));
	}
}
