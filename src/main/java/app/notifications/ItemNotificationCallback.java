/*
 * Callback that receives item actions, with errors reported through ErrorListener.
 */
package app.notifications;

import client.ErrorListener;
import com.lanladex.domain.notifications.data.Action;

public interface ItemNotificationCallback extends ErrorListener {

    void onItems(Action[] itemNotifications);
}
