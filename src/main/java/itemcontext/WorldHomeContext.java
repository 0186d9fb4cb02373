/*
 * Context that lists the children of a folder item named "Featured/" followed by the name of the
 * current mode. loadKey looks the folder up in ItemModel, and populateList disables every
 * ObtainedLinkWrapper child and then loads all children from offset 0. A bad file name is rethrown
 * as ApplicationRuntimeException. An ItemEmptyException, whether from the lookup or from reading
 * the children, is caught and leaves the list unloaded.
 */
package itemcontext;

import wrappers.ItemWrapper;
import wrappers.ObtainedLinkWrapper;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.Modes;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.exception.InvalidFileNameException;
import com.lanladex.service.model.ItemEmptyException;

import java.util.ArrayList;

public class WorldHomeContext extends com.lanladex.service.context.ContainerContext {

    private com.lanladex.service.model.item.obtained.ContainerItem featuredFolderNode;

    public WorldHomeContext() {
        this((byte) 0);
    }

    public WorldHomeContext(byte mode) {
        super(mode, new com.lanladex.service.model.container.PagedContainer[] { new com.lanladex.service.model.container.PagedContainer(
                com.lanladex.application.resources.Messages.getString("WorldHomeContext.5")) });
        loadCurrentKey();
    }

    @Override
    protected void loadKey(ElementKey key) {
        // The mode indexes Modes.NAMES, so it must be a valid index there. The lookup result is
        // cast to ContainerItem, so any other item type throws ClassCastException.
        byte mode = getMode();
        try {
            featuredFolderNode = (com.lanladex.service.model.item.obtained.ContainerItem) com.lanladex.service.model.ItemModel
                    .getInstance().getItemByName("Featured/" + Modes.NAMES[mode]);
            populateList();
        } catch (InvalidFileNameException e) {
            throw new ApplicationRuntimeException(e);
        } catch (ItemEmptyException e) {
        }
    }

    public void populateList() {
        try {
            // Before any successful lookup the field is null, and then nothing is loaded.
            if (featuredFolderNode != null) {
                ArrayList<ItemWrapper> children = featuredFolderNode.getChildren(false);
                for (ItemWrapper item : children) {
                    if (item instanceof ObtainedLinkWrapper) {
                        ((ObtainedLinkWrapper) item).setEnabled(false);
                    }
                }
                // The whole child list is loaded in one call, from offset 0 with its full size as
                // the count.
                loadItems(0, children, children.size(), false);
            }
        } catch (ItemEmptyException iee) {
        }
    }
}
