/*
 * Base for wrappers that stand in for an item which may not be loaded yet and is identified by an
 * element key. getItem loads the item on first use through the subclass's loadItem, under the
 * wrapper's lock. It then registers any TransferListeners that addCallback buffered while the item
 * was unloaded. equals and hashCode use only getElementKey, so wrappers of one element compare
 * equal whatever their type. Static helpers filter out ObtainedLinkWrappers, wrap raw keys as
 * KeyWrappers and force many wrappers to load.
 */
package wrappers;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.domain.OwnedPayloadRecord;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.service.model.ItemEmptyException;
import com.lanladex.service.model.container.ContextMarker;
import com.lanladex.service.model.item.obtained.BaseItem;
import com.lanladex.service.model.item.obtained.ContainerItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import app.transfer3.TransferListener;
import notifications.keys.KeyBase;

/**
 * A wrapper for items..
 */
public abstract class ItemWrapper {
    private BaseItem item;
    /**
     * Listeners added before the item exists; getItem flushes them and sets this to null.
     */
    private TransferListener[] callbacks;

    private ContextMarker container;
    private KeyBase owner;

    public ItemWrapper(ContextMarker container, BaseItem item) {
        //item is null when the item may not be yet loaded
        //container may be null when it is not known yet
        this.container = container;
        this.item = item;
    }

    public abstract ElementKey getElementKey();

    public void setOwner(KeyBase owner) {
        this.owner = owner;
    }

    public final boolean equals(Object element) {
        ItemWrapper likeElement = (ItemWrapper) element;

        // Equality rests only on element keys, and hashCode uses the same key, so the two agree.
        if (likeElement.getElementKey().equals(getElementKey()))
            return true;
        else
            return false;
    }

    public int hashCode() {
        return getElementKey().hashCode();
    }

    public KeyBase getOwner() {
        return owner;
    }

    public abstract ElementKey getKey();

    public final BaseItem getItem() {
        if (item == null) {
            synchronized (this) {
                //do it thread safe now
                if (item != null) return item;

                item = loadItem();
                assert item != null;
                if (callbacks != null) {
                    //and set the callbacks accordingly
                    for (TransferListener callback : callbacks) {
                        // Each buffered listener is registered with the new item and sent one
                        // GENERAL event for it.
                        item.getNotifier().register(callback);

                        callback.onEvent(item, EEventType.GENERAL, null);
                    }
                    // The buffer is cleared so the listeners are not registered twice.
                    callbacks = null;
                }
            }
        }
        return item;
    }

    /**
     * loads the wrapped item on first access
     *
     * @return the loaded item
     */
    protected abstract BaseItem loadItem();

    public abstract ContainerItem getContainer();

    /**
     * Loads the item if needed; subclasses that keep the name elsewhere override this.
     */
    public FileName getRecord() {
        return getItem().getNameData();
    }

    /**
     * hint where I got this element from
     */
    public ContextMarker getParentContainer() {
        return container;
    }

    protected void setParentContainer(ContextMarker item) {
        this.container = item;
    }

    /**
     * Synchronized on the same monitor as the load in getItem, so a listener is either buffered
     * before loading and flushed by it, or registered on the loaded item.
     */
    public synchronized void addCallback(TransferListener callback) {
        if (item == null) {
            if (callbacks == null) {
                callbacks = new TransferListener[]{callback};
            } else {
                // Sized one larger than the current buffer to hold the appended listener.
                TransferListener[] newCallbacks = new TransferListener[callbacks.length + 1];

                callbacks = ArrayUtil.append(callbacks, callback, newCallbacks);
            }
        } else {
            item.getNotifier().register(callback);
        }
    }

    public abstract KeyKey getKeyKey();

    /**
     * returns the link i would see
     */
    public abstract OwnedPayloadRecord createLink(ElementKey asLink, ElementKey destination);

    public static ObtainedLinkWrapper[] onlyLinks(ItemWrapper[] wrappers) {
        // A first pass sizes the array, and the assertion checks that the second pass filled it
        // exactly. For three wrappers with one ObtainedLinkWrapper among them, the result has
        // length 1.
        ObtainedLinkWrapper[] links = new ObtainedLinkWrapper[countLinks(wrappers)];
        int pos = 0;

        for (ItemWrapper itemWrapper : wrappers) {
            if (itemWrapper instanceof ObtainedLinkWrapper) {
                links[pos++] = (ObtainedLinkWrapper) itemWrapper;
            }
        }

        assert pos == links.length;

        return links;
    }

    public static int countLinks(ItemWrapper[] wrappers) {
        int pos = 0;

        for (ItemWrapper itemWrapper : wrappers) {
            if (itemWrapper instanceof ObtainedLinkWrapper) {
                pos++;
            }
        }
        return pos;
    }

    public String getNameString() {
        String n;

        try {
            n = getRecord().getName();
        } catch (ItemEmptyException ex) {
            // An empty item falls back to defaultName, which is "..." here.
            n = defaultName();
        }

        return n;
    }

    public String defaultName() {
        return "...";
    }

    public String toString() {
        return getNameString();
    }

    /**
     * wraps each key in a KeyWrapper for the given container
     */
    public static ArrayList wrapKeys(ContextMarker referenceSource, ElementKey[] children) {
        // Each KeyWrapper shares referenceSource as its parent container hint, and a ContainerItem
        // passed here must already be loaded, as KeyWrapper asserts.
        ArrayList result = new ArrayList(children.length);

        for (ElementKey child : children) {
            result.add(new KeyWrapper(referenceSource, child));
        }

        return result;
    }

    public static void loadAll(Collection itemWrappers) {
        // Forces each wrapper to load its item and discards the result.
        for (Iterator iterator = itemWrappers.iterator(); iterator.hasNext();) {
            ((ItemWrapper) iterator.next()).getItem();
        }
    }

    public static void loadAll(ItemWrapper[] result) {
        for (ItemWrapper itemWrapper : result) {
            itemWrapper.getItem();
        }
    }
}
