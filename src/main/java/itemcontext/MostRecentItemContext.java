/*
 * Context over a single paged container titled from a message resource. loadKey asks the
 * application's item cache for blocks in the default offset and count window for the mode, and the
 * cache calls back onKeyResult, which passes the block set to loadAt.
 */
package itemcontext;

import application.ClientApplication;

import blocks.FixedBlockSet;

import com.lanladex.common.domain.ElementKey;

import search.api.KeyResultListener;

public class MostRecentItemContext extends com.lanladex.service.context.ContainerContext implements KeyResultListener {
    public MostRecentItemContext(byte mode) {
        super(mode, new com.lanladex.service.model.container.PagedContainer[] { new com.lanladex.service.model.container.PagedContainer(
                com.lanladex.application.resources.Messages.getString("MostRecentItemContext.0")) });
        loadCurrentKey();
    }

    @Override
    protected void loadKey(ElementKey key) {
        // When the user is not logged in, the query is flagged as remote-only.
        boolean remoteOnly = !isLoggedIn();
        ClientApplication.getItemCache().queryBlocks(this, key, getDefaultOffset(), getDefaultCount(), getMode(), remoteOnly);
    }

    public void onKeyResult(FixedBlockSet set) {
        super.loadAt(set);
    }

}
