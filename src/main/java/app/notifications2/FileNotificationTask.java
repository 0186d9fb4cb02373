package app.notifications2;

import com.lanladex.domain.notifications.data.Subscription;
import client.ResponseFuture;
import app.notifications.InvitationNotificationCallback;

/**
 * Completed by onInvitations; the result is the Subscription array passed in.
 */
class FileNotificationTask extends ResponseFuture implements InvitationNotificationCallback {

    final SubscriptionManager owner;

    FileNotificationTask(SubscriptionManager owner) {
        this.owner = owner;
    }

    public void onInvitations(Subscription[] files) {
        super.setResult(files);
    }    
}
