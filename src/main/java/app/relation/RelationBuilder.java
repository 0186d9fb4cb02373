/*
 * Dependency resolver used when adding a relation to targetKey. collectDependencies requests the
 * group's access keys of element type 6 plus targetKey. During the visit, shouldSkip records an
 * existing reference to targetKey and the user element's sync state. createRelation depends on
 * those findings, so it has to run after the visit.
 */
package app.relation;

import app.access.ElementReference;
import com.lanladex.common.domain.ElementEntry;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.domain.identity.relation.ElementRelation;
import com.lanladex.domain.meta.exception.ElementException;
import crypto2.PublicKey;
import app.transaction.DependencyResolver;
import app.element.GroupElement;
import app.element.UserElement;
import app.transaction3.TransactionElements;
import meta.element.MetaElement;

import java.util.ArrayList;
import java.util.Collection;

public class RelationBuilder extends DependencyResolver {
    private ElementKey existingKey;

    private ElementKey targetKey;

    private PublicKey accessInfo;

    public RelationBuilder(ElementKey targetKey) {
        this.targetKey = targetKey;
    }

    public Collection collectDependencies(MetaElement target, boolean firstRequest) {
        GroupElement group;
        if (target instanceof GroupElement) {
            group = ((GroupElement)target);
        } else return null;


        ElementEntry[] entries = group.getAccessKeys(group.getSubscriber());
        ArrayList requested = new ArrayList();
        for (int i = 0; i < entries.length; i++) {
            ElementEntry entry = entries[i];
            if (entry.getKey().getElementType()==6)
                requested.add(entry.getKey());
        }
        // targetKey is appended after the filtered keys. firstRequest is not checked, so each
        // request gets the same list again.
        requested.add(targetKey);
        return requested;
    }

    public void propagateError(ElementException e) throws ElementException {
        // A missing element other than targetKey is tolerated. A missing targetKey, or any other
        // error, is rethrown.
        if (e.doesNotExist() && !e.getKey().equals(targetKey))
            return;
        throw e;
    }

    public ElementKey chooseKey(ElementKey user1, ElementKey user2) {
        // For example, chooseKey(a, targetKey) returns targetKey, and chooseKey(a, b) returns a.
        return user2.equals(targetKey)? targetKey: user1;
    }

    /**
     * A UserElement is not skipped, but its sync state becomes accessInfo. If no UserElement is
     * visited, accessInfo stays null. Elements of any other type are not skipped.
     */
    public boolean shouldSkip(MetaElement element) {
        if (element instanceof ElementReference) {
            ElementReference relation = ((ElementReference)element);

            // A reference whose source is targetKey is skipped and its key remembered, so
            // createRelation reuses it instead of building a new one.
            if (relation.getSourceKey().equals(targetKey)) {
                existingKey = element.getKey();
                return true;
            } else return false;
        } else if (element instanceof UserElement)
            accessInfo = ((UserElement)element).getSyncState();
        return false;
    }

    public ElementRelation createRelation(GroupElement groupElement, String message, TransactionElements elements, boolean restricted) {
        ElementRelation result;

        if (existingKey==null) {
            // create a new userelement reference object
            ElementReference reference = new ElementReference(groupElement.getSubscriber(),
                    targetKey, groupElement.getAccess(), accessInfo);
            elements.addElement(reference);
            // A new reference gives a relation built with false as the third argument and the
            // caller's restricted flag.
            result = groupElement.getAccessList3().createRelation(reference, message, false, restricted);
        } else {
            ElementReference reference = (ElementReference) elements.findElement(
                    new KeyKey(groupElement.getSubscriber(), existingKey));

            // An existing reference without a key wrapper is given one from accessInfo, and the
            // wrapper is added to the group's access control state before the relation is built.
            if (!reference.hasKeyWrapper()) {
                reference.initKey(accessInfo, groupElement.getAccess());
                groupElement.getAccessControlState().add(reference.toWrapper(), true);
            }
            // For an existing reference, the relation is built with the fixed flags true and
            // false.
            result = groupElement.getAccessList3().createRelation(reference, message, true, false);
        }
        return result;
    }
}
