/*
 * Callback that receives quota actions, with errors reported through ErrorListener.
 */
package app.notifications;

import client.ErrorListener;
import com.lanladex.domain.notifications.data.Action;

public interface QuotaNotificationCallback extends ErrorListener {

    void onQuota(Action[] quotaNotifications);
}
