/*
 * A target finder whose skip test is used for its side effect: while walking from the start key
 * with the given skim flag and type filter, it passes every file element to the owning
 * transaction's cache hook and skips nothing.
 */
package app.permission;

import app.element.FileElement;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.transactions.targetfinder.SingleKeyTargetFinder;
import meta.element.MetaElement;

// Hands every file element met during the traversal to the owner's cache hook; never skips one.
class PermissionTargetFinder extends SingleKeyTargetFinder {

    /**
     * Transaction whose cache hook receives the file elements met during the walk.
     */
    final DirectoryAccessTransaction owner;

    PermissionTargetFinder(DirectoryAccessTransaction transaction, ElementKey start, boolean skim,
            byte... typeFilter) {
        super(start, skim, typeFilter);
        this.owner = transaction;
    }

    @Override
    public boolean shouldSkip(MetaElement element) {
        if (element instanceof FileElement) {
            FileElement file = (FileElement) element;
            owner.getCacheHook().handle(file, true);
        }
        return false;
    }

}
