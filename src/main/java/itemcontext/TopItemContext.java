/*
 * Context over a single titled paged container that queries the item cache for ranges. Besides the
 * key, the window and the mode, it passes a stored short index, which the no-argument constructor
 * sets to 1 with mode 0. Results come back through onElementBatch, which hands each block to
 * loadAt. The constructor loads the current key right away.
 */
package itemcontext;

import app.publicdata.PublicHeaderBlock;

import application.ClientApplication;

import com.lanladex.common.domain.ElementKey;

import search.api.ElementBatchListener;

public class TopItemContext extends com.lanladex.service.context.ContainerContext implements ElementBatchListener {
    private short itemIndex;

    public TopItemContext() {
        this((byte) 0, (short) 1);
    }

    public TopItemContext(byte mode, short index) {
        super(com.lanladex.application.resources.Messages.getString("TopItemContext.0"), mode,
                new com.lanladex.service.model.container.PagedContainer[] { new com.lanladex.service.model.container.PagedContainer(com.lanladex.application.resources.Messages.getString("TopItemContext.0")) });
        this.itemIndex = index;
        loadCurrentKey();
    }

    @Override
    protected void loadKey(ElementKey key) {
        // The query is remote-only whenever the user is not logged in.
        boolean remoteOnly = !isLoggedIn();
        ClientApplication.getItemCache().queryRanges(this, key, itemIndex, getDefaultOffset(), getDefaultCount(), getMode(),
                remoteOnly);
    }

    public void onElementBatch(PublicHeaderBlock node) {
        super.loadAt(node);
    }

}
