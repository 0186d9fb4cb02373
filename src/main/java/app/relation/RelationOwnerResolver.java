/*
 * Resolver for RelationUpdateTransaction. On the first request it asks only for the link key
 * stored in the relation for the party other than the target's subscriber. It maps any updated key
 * to the other party of the relation, and it reads the transaction's relation field at each call.
 */
package app.relation;

import com.lanladex.common.domain.ElementKey;
import app.transaction.DependencyResolver;
import meta.element.MetaElement;

import java.util.ArrayList;
import java.util.Collection;

class RelationOwnerResolver extends DependencyResolver {
    final RelationUpdateTransaction owner;

    RelationOwnerResolver(RelationUpdateTransaction owner) {
        this.owner = owner;
    }

    public Collection collectDependencies(MetaElement target, boolean firstRequest) {
        if (firstRequest) {
            ArrayList resultSet = new ArrayList();
            ElementKey otherKey = owner.relation.getOther(target.getSubscriber());
            ElementKey refKey = owner.relation.getLink(otherKey);
            // With assertions enabled, a relation without a link for that party fails here.
            assert refKey!=null;
            resultSet.add(refKey);
            return resultSet;
        }
        // Only the first request returns keys.
        return null;
    }

    public ElementKey chooseKey(ElementKey updatedKey, ElementKey existingKey) {
        // existingKey is not consulted; the result depends only on the relation and updatedKey.
        return owner.relation.getOther(updatedKey);
    }
}
