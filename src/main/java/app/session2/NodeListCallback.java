package app.session2;

import app.net.address.Address;
import client.ResponseFuture;
import messages2.NodeListListener;

class NodeListCallback extends ResponseFuture implements NodeListListener {
    final AddressProvider owner;

    NodeListCallback(AddressProvider owner) {
        this.owner = owner;
    }

    public void onNodes(Address[] nodes) {
        super.setResult(nodes);
    }
}
