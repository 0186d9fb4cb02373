/*
 * Wraps an element key and loads its item lazily. The load is either a direct lookup in the item
 * model or a request to the parent container it was found in. One constructor takes a key and a
 * container hint, and the other takes an already loaded item and reads the key from it. When the
 * container hint is missing, it is filled from the loaded item's parent. The key itself is the
 * identity used by equals.
 */
package wrappers;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.domain.OwnedPayloadRecord;
import com.lanladex.service.model.ItemEmptyException;
import com.lanladex.service.model.ItemModel;
import com.lanladex.service.model.container.ContextMarker;
import com.lanladex.service.model.item.obtained.BaseItem;
import com.lanladex.service.model.item.obtained.ContainerItem;

/**
 * wrapper maintaining either a key or an item
 * <p/>
 * the item is loaded lazily
 */
public class KeyWrapper extends ItemWrapper {
    private ElementKey key;

    public KeyWrapper(ContextMarker container, ElementKey key) {
        super(container, null);
        assert (key != null);
        // A container hint that is a ContainerItem must already be loaded.
        assert
                (!(container instanceof ContainerItem) || (((ContainerItem) container).isLoaded()));
        this.key = key;
    }

    public KeyWrapper(BaseItem itemElement) {
        super(null, itemElement);
        assert (itemElement != null);
        this.key = itemElement.getKey();
    }

    protected BaseItem loadItem() {
        BaseItem item;

        // group keys and type 11 keys are loaded directly by key
        if (key.isGroupType() || key.getElementType() == 11) {
            item = (BaseItem) ItemModel.getInstance().getItemInfoByKeys(key, key);
        } else {
            try {
                // super.getParentContainer is used because this class's override calls getItem
                // when the hint is null, and that would re-enter loading from inside loadItem.
                item = ((ContainerItem) super.getParentContainer()).getChild(key);
            } catch (ItemEmptyException iex) {
                //fall back to a lookup by key
                item = (BaseItem) ItemModel.getInstance().getItemInfo(key);
            }
        }

        return item;
    }

    /**
     * hint where i got this element from
     * <p/>
     * if unknown, the parent of the loaded item is used
     */
    public ContextMarker getParentContainer() {
        // The parent found this way is stored, so later calls reuse it.
        if (super.getParentContainer() == null) {

            //then from my parent item
            setParentContainer(getItem().getParentItem());
        }
        return super.getParentContainer();
    }

    public ContainerItem getContainer() {
        ContextMarker sourceItem = getParentContainer();

        // A hint that is not a ContainerItem is ignored here in favour of the item's parent.
        if (sourceItem instanceof ContainerItem) {
            return (ContainerItem) sourceItem;
        } else {
            return getItem().getParentItem();
        }
    }

    public String toString() {
        return "Wrapped Item: " + getNameString();
    }

    public ElementKey getElementKey() {
        return key;
    }

    public ElementKey getKey() {
        return key;
    }

    public OwnedPayloadRecord createLink(ElementKey asLink, ElementKey destination) {
        FileName name = getItem().getNameData();

        return new OwnedPayloadRecord(destination, name, asLink, getItem().getOwnerInfo());
    }

    public KeyKey getKeyKey() {
        ElementKey key = getKey();
        // Same split as loadItem: group and type 11 keys stand alone. Other keys are paired with
        // the container's parent key, which requires the container hint to be a ContainerItem.
        if (key.isGroupType() || key.getElementType() == 11) {
            return new KeyKey(key);
        } else {
            ContainerItem myContainer = (ContainerItem) getParentContainer();

            return new KeyKey(myContainer.getParentKey(), getKey());
        }
    }
}
