/*
 * Callback that receives invitation subscriptions, with errors reported through the inherited
 * ErrorListener.
 */
package app.notifications;

import client.ErrorListener;
import com.lanladex.domain.notifications.data.Subscription;

public interface InvitationNotificationCallback extends ErrorListener {

    void onInvitations(Subscription[] invitationNotifications);    
}
