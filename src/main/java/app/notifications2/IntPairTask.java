/*
 * Completes a ResponseFuture from onProgress by storing its two ints as a two-element array;
 * getFirst returns index 0 and getId returns index 1, each read back through get().
 */
package app.notifications2;

import client.ResponseFuture;
import app.notifications.SyncProgressCallback;

class IntPairTask extends ResponseFuture implements SyncProgressCallback {

    final SubscriptionManager owner;

    IntPairTask(SubscriptionManager owner) {
        this.owner = owner;
    }

    public void onProgress(int first, int id) {
        super.setResult(new int[] { first, id });
    }

    public int getFirst() {
        int[] arr = (int[]) get();
        return arr[0];
    }

    public int getId() {
        int[] arr = (int[]) get();
        return arr[1];
    }    
}
