/*
 * Callback that receives message actions, with errors reported through ErrorListener.
 */
package app.notifications;

import client.ErrorListener;
import com.lanladex.domain.notifications.data.Action;

public interface MessageNotificationCallback extends ErrorListener {

    void onMessages(Action[] messageNotifications);    
}
