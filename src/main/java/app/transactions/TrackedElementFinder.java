/*
 * Dependency resolver for a PostItemsTransaction that follows a folder's target key. When asked
 * for values, it stores that key on its owner and returns it as the only dependency. If the
 * element for that key turns out to be deleted, it clears the stored key instead of failing.
 * shouldSkip returns true for every element.
 */
package app.transactions;

import app.element.FolderElement;
import app.transaction.DependencyResolver;
import meta.element.MetaElement;

import com.lanladex.domain.meta.exception.ElementDeletedException;
import com.lanladex.domain.meta.exception.ElementException;

import java.util.ArrayList;
import java.util.Collection;

class TrackedElementFinder extends DependencyResolver {

    final PostItemsTransaction owner;

    TrackedElementFinder(PostItemsTransaction owner) {

        this.owner = owner;
    }

    @Override
    public Collection collectDependencies(MetaElement element, boolean values) {

        // Without values, or when the folder has no target key, null is returned and no dependency
        // is added.
        if(values) {
            FolderElement folder = (FolderElement) element;
            owner.folderKey = folder.getTargetKey();
            if(owner.folderKey != null) {
                ArrayList result = new ArrayList();
                result.add(owner.folderKey);
                return result;
            }
        }
        return null;
    }

    @Override
    public void propagateError(ElementException exception) throws ElementException {

        // Only a deletion of the stored folder key is absorbed; any other error, or a deletion of
        // some other key, is rethrown.
        if(exception instanceof ElementDeletedException && exception.getKey().equals(owner.folderKey)) {
            owner.folderKey = null;
        } else {
            throw exception;
        }
    }

    @Override
    public boolean shouldSkip(MetaElement element) {

        return true;
    }
}
