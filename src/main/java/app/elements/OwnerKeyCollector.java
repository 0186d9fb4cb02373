/*
 * Supplies first-pass dependencies for an InviteMembersTransaction. These are the invited target
 * key and, when present, the last page key of the access list held by the key tree's current
 * member.
 */
package app.elements;

import app.access2.GroupElement;
import app.access2.GroupKeyring;
import app.transaction.DependencyResolver;
import com.lanladex.common.domain.ElementKey;
import meta.element.MetaElement;

import java.util.ArrayList;
import java.util.Collection;

class OwnerKeyCollector extends DependencyResolver {
    final InviteMembersTransaction owner;

    OwnerKeyCollector(InviteMembersTransaction owner) {
        this.owner = owner;
    }

    @Override
    public Collection collectDependencies(MetaElement tx, boolean firstPass) {
        if (firstPass) {
            GroupElement complete = (GroupElement) tx;
            ArrayList keys = new ArrayList();
            keys.add(this.owner.target);
            GroupKeyring decryptor = complete.getKeyTree();
            // This is checked only when assertions are enabled; otherwise a null key tree fails on
            // the next line.
            assert (decryptor != null) : (decryptor + " was null for " + complete.getKey());
            ElementKey currentKey = decryptor.getMember(decryptor.getCurrentKey()).getAccessList().getLastPageKey();
            if (currentKey != null) keys.add(currentKey);
            return keys;
        }
        return (ArrayList) null;
    }

    @Override
    public boolean shouldSkip(MetaElement entry) {
        // Elements whose key has element type 67 are skipped during resolution.
        return entry.getKey().getElementType() == 67;
    }
}
