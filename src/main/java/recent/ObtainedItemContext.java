/*
 * Context around a container item that listens for its transfer events. Both constructors register
 * the context with the item's notifier, and onEvent turns general and sharing-status events into a
 * listener notification. The one-argument constructor takes the scope from the item and the
 * perspective from that scope. The other constructor takes both as given and asserts only that the
 * scope is non-null.
 */
package recent;

import app.transfer3.TransferListener;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.service.context.BaseContext;
import com.lanladex.service.context.EPerspective;
import com.lanladex.service.context.EScope;
import com.lanladex.service.model.container.ContextMarker;
import com.lanladex.service.model.item.obtained.ContainerItem;
import com.lanladex.service.model.item.obtained.ObtainedItem;

public class ObtainedItemContext extends BaseContext implements TransferListener
{

    protected ElementKey elementKey;
    protected ContainerItem item;
    private EPerspective perspective;
    private EScope scope;

    public ObtainedItemContext(ContainerItem item)
    {
        super(item);
        this.item = item;
        this.elementKey = item.getParentKey();
        this.scope = item.getScope();
        this.perspective = scope.getPerspective();
        // Registration happens inside the constructor, so events can reach this context before a
        // subclass constructor has finished.
        this.item.getNotifier().register(this);
    }

    public ObtainedItemContext(ContainerItem item, EPerspective perspective, EScope scope)
    {
        super(item);

        assert scope != null;
        this.item = item;
        this.elementKey = item.getParentKey();
        this.perspective = perspective;
        this.scope = scope;
        this.item.getNotifier().register(this);
    }

    @Override
    public synchronized ContextMarker getContainer()
    {
        return item;
    }

    public void onEvent(ObtainedItem item, EEventType event, Object clue)
    {
        // Events arriving while no listener is attached are ignored, and other event types never
        // notify.
        if (getListener() == null)
            return;
        if (event == EEventType.GENERAL || event == EEventType.SHARING_STATUS)
            notifyListener(true);
    }
}
