/*
 * A KeyWrapper keyed by a link's target key, so it compares like the item itself, while the item
 * and the key pair come from the link.
 */
package wrappers;

import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.service.model.ItemModel;
import com.lanladex.service.model.container.ContextMarker;
import com.lanladex.service.model.item.obtained.BaseItem;
import com.lanladex.service.model.item.obtained.ContainerItem;

/**
 * this element behaves like the item this link refers to
 */
public class ResolvedLinkWrapper extends KeyWrapper {
    private ElementLink link;

    public ResolvedLinkWrapper(ContextMarker container, ElementLink link) {
        // If the container hint is a ContainerItem it must already be loaded, as KeyWrapper
        // asserts.
        super(container, link.getTargetKey());
        this.link = link;
    }

    protected BaseItem loadItem() {
        return ItemModel.getInstance().getItemFromNode(link);
    }

    public ContainerItem getContainer() {
        return getItem().getParentItem();
    }

    public ElementLink getLink() {
        return link;
    }

    public KeyKey getKeyKey() {
        return getLink().getKeyPair();
    }
}
