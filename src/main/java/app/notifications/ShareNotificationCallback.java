/*
 * Callback that receives share actions, with errors reported through ErrorListener.
 */
package app.notifications;

import client.ErrorListener;
import com.lanladex.domain.notifications.data.Action;

public interface ShareNotificationCallback extends ErrorListener {

    void onShares(Action[] shareNotifications);
}
