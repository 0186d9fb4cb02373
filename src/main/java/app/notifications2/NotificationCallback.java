/*
 * Receives what NotificationDispatcher replays: onSingle gets a link built from a group-type key,
 * and onResolved gets an element found in its loaded parent container.
 */
package app.notifications2;

import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.domain.OwnedPayloadRecord;
import com.lanladex.domain.notifications.data.PendingAction;
import app.element.ContainerElement;

public interface NotificationCallback {
    void onSingle(ElementLink link, PendingAction subscription);
    void onResolved(ContainerElement owner, OwnedPayloadRecord element, PendingAction subscription);
}
