/*
 * A resolver that ChangeRoleTransaction adds to its target finders. It stores the founder key on
 * the transaction as a side effect of shouldSkip, which never skips. Errors passed to it are
 * ignored.
 */
package app.transaction2;

import app.access2.Group2;
import app.access2.GroupElement;
import app.transaction.DependencyResolver;

import com.lanladex.domain.meta.exception.ElementException;

import java.util.ArrayList;

import meta.element.MetaElement;

/**
 * Records the founder key for ChangeRoleTransaction and loads the group key.
 */
class ChangeRoleFinder extends DependencyResolver {

    final ChangeRoleTransaction transaction;

    ChangeRoleFinder(ChangeRoleTransaction transaction) {
        this.transaction = transaction;
    }

    @Override
    public boolean shouldSkip(MetaElement element) {
        // The same element is cast to GroupElement here and to Group2 in collectDependencies, so
        // it must be both.
        transaction.founderKey = (((GroupElement) element).getFounderKey());
        return false;
    }

    @Override
    public ArrayList collectDependencies(MetaElement element, boolean load) {
        // Returns null, not an empty list, when load is false.
        if(!load) return null;
        ArrayList r = new ArrayList();
        r.add(((Group2) element).getGroupKey());
        return r;
    }

    @Override
    public void propagateError(ElementException e)
    {
        // nothing to do
    }
    

}
