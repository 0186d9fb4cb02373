/*
 * Callback that receives folder actions, with errors reported through ErrorListener.
 */
package app.notifications;

import client.ErrorListener;
import com.lanladex.domain.notifications.data.Action;

public interface FolderNotificationCallback extends ErrorListener {

    void onFolders(Action[] folderNotifications);
}
