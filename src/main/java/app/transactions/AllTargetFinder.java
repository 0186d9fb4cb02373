/*
 * A single-key target finder tied to a GrantAccessTransaction that answers true to shouldSkip for
 * every element it is asked about. The key, children flag and types go straight to the parent
 * finder.
 */
package app.transactions;

import meta.element.MetaElement;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.transactions.targetfinder.SingleKeyTargetFinder;

class AllTargetFinder extends SingleKeyTargetFinder {

    final GrantAccessTransaction owner;

    AllTargetFinder(GrantAccessTransaction transaction, ElementKey key, boolean children, byte... types) {

        super(key, children, types);
        owner = transaction;
    }

    @Override
    public boolean shouldSkip(MetaElement element) {

        return true;
    }
}
