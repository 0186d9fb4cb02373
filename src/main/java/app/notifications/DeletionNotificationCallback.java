/*
 * Callback that receives deletion actions, with errors reported through ErrorListener.
 */
package app.notifications;

import client.ErrorListener;
import com.lanladex.domain.notifications.data.Action;

public interface DeletionNotificationCallback extends ErrorListener {

    void onDeletions(Action[] deletionNotifications);
}
