/*
 * Sync callback that drops completion events and turns both finish and status-change events into a
 * status change on the delegate for the owner's element, always passing true instead of the
 * received element and status.
 */
package app.element;

import app.sync2.SyncCallback;

class SyncListener implements SyncCallback {
    final EventForwarder owner;
    private final SyncCallback delegate;

    SyncListener(EventForwarder owner, SyncCallback delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }

    public void onCompleted(ContainerElement element) {
    }

    public void onFinished(ContainerElement element, boolean status) {
        this.delegate.onStatusChanged(this.owner.element, true);
    }

    public void onStatusChanged(ContainerElement element, boolean status) {
        this.delegate.onStatusChanged(this.owner.element, true);
    }
}
