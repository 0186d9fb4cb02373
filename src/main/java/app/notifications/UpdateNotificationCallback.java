/*
 * Callback that receives update actions, with errors reported through ErrorListener.
 */
package app.notifications;

import client.ErrorListener;
import com.lanladex.domain.notifications.data.Action;

public interface UpdateNotificationCallback extends ErrorListener {

    void onUpdates(Action[] updateNotifications);
}
