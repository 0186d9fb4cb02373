/*
 * Callbacks for a refresh, for newly delivered pending actions, and for deleted keys.
 */
package app.notifications2;

import com.lanladex.domain.notifications.data.PendingAction;

import java.util.ArrayList;

public interface SubscriptionListener {
	
	public void onRefresh();
	public void onNotifications(PendingAction... actions);
	public void onDeleted(ArrayList keys);

}
