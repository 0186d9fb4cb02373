/*
 * A link wrapper built from an OwnedPayloadRecord inside a destination container. It answers name,
 * container and identity from the record instead of from the loaded item. toLinks turns any
 * wrappers into new records under the root item's parent key.
 */
package wrappers;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.OwnedPayloadRecord;
import com.lanladex.service.model.ItemModel;
import com.lanladex.service.model.item.obtained.ContainerItem;

import element.cache.ElementIdAllocator;
import services.ServiceLocator;

/**
 * also maintains an enabled flag
 */
public class ObtainedLinkWrapper extends LinkWrapper {
    private boolean enabled = true;

    public ObtainedLinkWrapper(ContainerItem destination, OwnedPayloadRecord record) {
        super(destination, record);

        assert (destination != null);
    }

    public OwnedPayloadRecord getLink() {
        // The constructor stores an OwnedPayloadRecord as the link, so this cast holds for links
        // set there.
        return (OwnedPayloadRecord) super.getLink();
    }

    public FileName getRecord() {
        // Read from the record, so the name is available without loading the item.
        return getLink().getPayload();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public ElementKey getElementKey() {
        // The record's owner, not the referenced key, is the identity for equals and hashCode.
        return ((OwnedPayloadRecord) link).getOwner();
    }

    public ContainerItem getContainer() {
        // Returns the destination passed to the constructor.
        return (ContainerItem) super.getParentContainer();
    }

    public OwnedPayloadRecord createLink(ElementKey asLink, ElementKey destination) {
        return new OwnedPayloadRecord(destination, getRecord(), asLink, getLink());
    }

    public static OwnedPayloadRecord[] toLinks(ItemWrapper... wrapsToResend) {
        OwnedPayloadRecord[] ret = new OwnedPayloadRecord[wrapsToResend.length];

        // Every new record uses the root item's parent key and takes one new type 19 key from the
        // allocator per wrapper, so three wrappers give three records.
        ElementKey asLink = ItemModel.getRootItem().getParentKey();
        ElementIdAllocator linkAllocator = ServiceLocator.getInstance().getIdAllocator();

        for (int i = 0; i < ret.length; i++) {
            ItemWrapper itemWrapper = wrapsToResend[i];

            // 19 is the element type of the new destination key
            ret[i] = itemWrapper.createLink(asLink, linkAllocator.newKey((byte) 19));
        }

        return ret;
    }


}
