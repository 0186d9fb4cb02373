package events;

import app.net.address.Address;

/**
 * Told when the server this client talks to changes, and of events the server reports.
 */
public interface ChangeListener {

	void onServerChanged();

	void onServerEvent(Address address);
}
