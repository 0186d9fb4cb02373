package app.session2;

import app.net.address.Address;
import messages2.ServerCallbacks;

public class AddressProvider implements app.net.address.AddressProvider {
    private ServerCallbacks locator;

    public AddressProvider(ServerCallbacks locator) {
        this.locator = locator;
    }

    public Address[] getAddresses(int nodeNeighborhoodTolerance) {
        NodeListCallback cb = new NodeListCallback(this);
        this.locator.onNodeList(cb, nodeNeighborhoodTolerance);
        return (Address[]) cb.waitFor(0);
    }
}
