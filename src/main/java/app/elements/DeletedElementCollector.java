/*
 * Walks element dependencies for the owning GroupSetupTransaction and writes what it finds back
 * into that parent. A controlled element expands into the target keys of its access control state
 * for the element's subscriber. Deleted-element errors collect into parent.removedKeys, and
 * references whose source is the parent's group collect into parent.memberKeys, so the parent can
 * read both lists once resolution ends.
 */
package app.elements;

import app.access.ElementReference;
import app.control.ControlledElement;
import app.transaction.DependencyResolver;
import com.lanladex.domain.meta.exception.ElementDeletedException;
import com.lanladex.domain.meta.exception.ElementException;
import meta.element.MetaElement;

import java.util.ArrayList;

class DeletedElementCollector extends DependencyResolver {

    final GroupSetupTransaction parent;

    DeletedElementCollector(GroupSetupTransaction parent) {
        this.parent = parent;
    }

    /**
     * isFirstBatch is ignored; null, meaning no further keys, is returned for elements that are
     * not ControlledElement or that have no access control state.
     */
    @Override
    public ArrayList collectDependencies(final MetaElement element, boolean isFirstBatch) {
        if (element instanceof ControlledElement) {
            ControlledElement controlled = (ControlledElement) element;
            if (controlled.getAccessControlState() != null) {
                return controlled.getAccessControlState().getTargetKeys(element.getSubscriber());
            } else {
                return null;
            }
        }
        return null;
    }

    @Override
    public void propagateError(ElementException exc) {
        if (exc instanceof ElementDeletedException) {
            // The list is created on the first deleted key, so it stays null when nothing was
            // deleted; other exception types are dropped without effect.
            if (parent.removedKeys == null) {
                parent.removedKeys = new ArrayList();
            }
            parent.removedKeys.add(exc.getKey());
        }
    }

    @Override
    public boolean shouldSkip(MetaElement element) {
        // Nothing is ever skipped, since this only records group members and returns false;
        // memberKeys is not created here and must already be non-null.
        if (element instanceof ElementReference) {
            ElementReference ref = (ElementReference) element;
            if (ref.getSourceKey().equals(parent.groupKey)) {
                parent.memberKeys.add(ref.getKey());
            }
        }
        return false;
    }

}
