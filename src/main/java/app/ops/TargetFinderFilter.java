/*
 * Narrows a single-key target finder for AddToListTransaction. Container folders yield no
 * dependencies, and child keys are taken from the access list with flagged keys left out. Each
 * file element seen is handed to the owner's targetFinder5 and is never skipped.
 */
package app.ops;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.transactions.targetfinder.SingleKeyTargetFinder;
import meta.element.MetaElement;
import app.element.Element;
import app.element.FileElement;
import app.element.FolderElement2;

import java.util.ArrayList;

class TargetFinderFilter extends SingleKeyTargetFinder {

    TargetFinderFilter(AddToListTransaction transaction, ElementKey key, boolean include_owner,
                         final byte... childTypes){
        super(key, include_owner, childTypes);
        owner = transaction;
    }

    public ArrayList collectDependencies(MetaElement element, boolean is_root) {

        if (
            element instanceof FolderElement2
            && ((FolderElement2)element).isContainer()) {
            return null;
        }
        else
            return super.collectDependencies(element, is_root);
    }

    protected ArrayList collectTyped(Element msg) {

        // Passing false to getKeysOfTypesFiltered leaves out the keys whose flag is set.
        return msg.getAccessList().getKeysOfTypesFiltered(false, childTypes);
    }

    public boolean shouldSkip(MetaElement element) {

        if(element instanceof FileElement){
            owner.targetFinder5.handle((FileElement)element, true);
        }
        return false;
    }

    final AddToListTransaction owner;

}
