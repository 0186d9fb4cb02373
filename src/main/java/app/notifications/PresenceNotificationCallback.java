/*
 * Callback that receives presence actions, with errors reported through ErrorListener.
 */
package app.notifications;

import client.ErrorListener;
import com.lanladex.domain.notifications.data.Action;

public interface PresenceNotificationCallback extends ErrorListener {

    void onPresence(Action[] presenceNotifications);
}
