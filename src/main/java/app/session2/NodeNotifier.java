package app.session2;

import app.monitoring.NodeListener;
import app.net.address.Address;
import com.lanladex.common.tools.ValueCallback;

class NodeNotifier implements ValueCallback {
    final MediatorPinger owner;
    private final Address node;

    NodeNotifier(MediatorPinger owner, Address node) {
        this.owner = owner;
        this.node = node;
    }

    public void notifyListener(NodeListener l) {
        if (node == null)
            l.onNoNode();
        else {
            l.onNodeChanged(node);
        }
    }


    public void accept(Object o) {
        this.notifyListener((NodeListener) o);
    }
}
