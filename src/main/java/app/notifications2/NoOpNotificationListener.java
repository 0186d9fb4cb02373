/*
 * Gives every NotificationListener callback an empty body, so an instance accepts all key, comment
 * and element events and ignores them.
 */
package app.notifications2;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.domain.KeyKey;

public class NoOpNotificationListener implements NotificationListener {

    public void onKeyDeleted(KeyKey key) { }
    public void onComment(ElementLink link) {}
    public void onKeyChanged(KeyKey key) { }
    public void onKeyMoved(KeyKey key) { }
    public void onElementChanged(ElementKey key) { }
}
