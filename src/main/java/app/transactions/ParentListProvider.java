/*
 * Supplies a dependency list for a DirectoryUpdateTransaction. It always asks to skip the element,
 * and when the latest data is available it returns a list holding only that transaction's
 * folderKey; otherwise it returns null.
 */
package app.transactions;

import app.transaction.DependencyResolver;

import meta.element.MetaElement;

import java.util.ArrayList;

class ParentListProvider extends DependencyResolver {
    final DirectoryUpdateTransaction owner;

    ParentListProvider(DirectoryUpdateTransaction directoryUpdateTransaction) {
        this.owner = directoryUpdateTransaction;
    }

    @Override
    public boolean shouldSkip(MetaElement element) {
        return true;
    }

    @Override
    public ArrayList collectDependencies(MetaElement element, boolean hasLatest)
    {
        if (hasLatest) {
            ArrayList list = new ArrayList();
            list.add(owner.folderKey);
            return list;
        }
        else {
            return null;
        }
    }
}
