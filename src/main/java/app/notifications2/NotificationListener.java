/*
 * Callbacks for key, comment and element changes; SessionNotifier turns them into poller or cache
 * work, and NoOpNotificationListener ignores them.
 */
package app.notifications2;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.domain.KeyKey;

public interface NotificationListener {

    void onKeyDeleted(KeyKey key);

    void onKeyMoved(KeyKey key);

    void onKeyChanged(KeyKey key);

    void onComment(ElementLink link);

    void onElementChanged(ElementKey key);
}
