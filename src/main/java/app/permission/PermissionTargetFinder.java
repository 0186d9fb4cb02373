package app.permission;

import app.element.FileElement;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.transactions.targetfinder.SingleKeyTargetFinder;
import meta.element.MetaElement;

// Hands every file element met during the traversal to the owner's cache hook; never skips one.
class PermissionTargetFinder extends SingleKeyTargetFinder {

    final DirectoryAccessTransaction owner;

    /**
     * The start key, skim flag and type filter go to the superclass unchanged.
     */
    PermissionTargetFinder(DirectoryAccessTransaction src, ElementKey start, boolean skim,
            byte... typeFilter) {
        super(start, skim, typeFilter);
        this.owner = src;
    }

    @Override
    public boolean shouldSkip(MetaElement valueElement) {
        // Non-file elements are passed over without collecting, but are still not skipped.
        if (valueElement instanceof FileElement) {
            FileElement logicElement = (FileElement) valueElement;
            // Collected again on every encounter; this finder keeps no record of duplicates.
            owner.getCacheHook().handle(logicElement, true);
        }
        return false;
    }

}
