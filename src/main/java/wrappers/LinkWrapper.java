/*
 * Wraps an ElementLink and loads the target item from the link through the item model on first
 * use. The link's referenced key is the identity for equals, getKey gives its target key, and the
 * key pair comes straight from the link.
 */
package wrappers;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.domain.OwnedPayloadRecord;
import com.lanladex.common.publik.IndexEntry;
import com.lanladex.service.model.ItemModel;
import com.lanladex.service.model.container.ContextMarker;
import com.lanladex.service.model.item.obtained.BaseItem;
import com.lanladex.service.model.item.obtained.ContainerItem;

/**
 * wraps a link; the item is loaded from the link on demand
 */
public class LinkWrapper extends ItemWrapper {

    protected ElementLink link;

    public LinkWrapper(ContextMarker container, ElementLink link) {
        super(container, null);
        assert (link != null);
        this.link = link;
    }

    public LinkWrapper(ContextMarker container, IndexEntry indexEntry) {
        // The index entry's key is itself used as the link.
        this(container, indexEntry.getKey());
    }

    protected BaseItem loadItem() {
        return ItemModel.getInstance().getItemFromNode(link);
    }

    public String toString() {
        return "Link: " + getNameString();
    }

    public ElementLink getLink() {
        return link;
    }

    public ElementKey getElementKey() {
        return link.getReferencedKey();
    }


    public ElementKey getKey() {
        return link.getTargetKey();
    }

    public ContainerItem getContainer() {
        return getItem().getParentItem();
    }

    public OwnedPayloadRecord createLink(ElementKey asLink, ElementKey destination) {
        // The new record reuses the loaded item's name and this wrapper's link.
        return new OwnedPayloadRecord(destination, getItem().getNameData(), asLink, getLink());
    }

    public KeyKey getKeyKey() {
        return getLink().getKeyPair();
    }
}
