/*
 * Holds an element key and a pending action together with the dispatcher they belong to; it has no
 * behavior.
 */
package app.notifications2;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.notifications.data.PendingAction;

class PendingNotification
{
	final NotificationDispatcher owner;
	ElementKey elem;
	PendingAction subscription;

	public PendingNotification(NotificationDispatcher owner, ElementKey elem, PendingAction subscription)
	{
		this.owner = owner;
		this.elem = elem;
		this.subscription = subscription;
	}


}
