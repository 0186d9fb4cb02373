/*
 * Callback that receives conflict actions, with errors reported through ErrorListener.
 */
package app.notifications;

import client.ErrorListener;
import com.lanladex.domain.notifications.data.Action;

public interface ConflictNotificationCallback extends ErrorListener {

    void onConflicts(Action[] conflictNotifications);
}
