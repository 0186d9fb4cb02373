/*
 * Callback that receives new subscriptions, with errors reported through ErrorListener.
 */
package app.notifications;

import client.ErrorListener;
import com.lanladex.domain.notifications.data.Subscription;

public interface AccessNotificationCallback extends ErrorListener {

    void onAccess(Subscription[] newSubscriptions);
}
