/*
 * Decrypts every member key in the signing group's access list for MemberListTransaction and adds
 * each one to its members list. The root call must come first: it derives keyRef for the key
 * tree's owner key and returns the last page key. Each block call decrypts its sealed keys with
 * keyRef and returns the previous block key, or null at the start of the chain.
 */
package app.elements;

import app.access2.GroupElement;
import app.access2.KeyBlock;
import app.access2.SealedKey;
import app.transaction.DependencyResolver;
import cipher.SymmetricKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.security.exception.KeyVersionException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.NullKeyElementException;
import meta.element.MetaElement;

import java.util.ArrayList;
import java.util.Collection;

class MemberKeyCollector extends DependencyResolver {
    private SymmetricKey keyRef;
    final MemberListTransaction owner;

    MemberKeyCollector(MemberListTransaction owner) {
        super();
        this.owner = owner;
    }

    @Override
    public Collection collectDependencies(MetaElement element, boolean isRoot)
            throws ElementUndecryptableException, NullKeyElementException {
        try {
            ElementKey key = null;
            if (!isRoot) {
                KeyBlock block = (KeyBlock) element;
                key = block.getPreviousBlockKey();
                for (SealedKey sk : block.getKeys()) {
                    owner.members.add(sk.decryptKey(keyRef));
                }
            } else {
                GroupElement user = (GroupElement) element;
                keyRef = user.deriveKeyFor(user.getKeyTree().getOwnerKey());

                key = user.getSigningKey().getAccessList().getLastPageKey();
            }
            if (key == null) {
                return null;
            } else {
                ArrayList l = new ArrayList();
                l.add(key);
                return l;
            }
        } catch (KeyVersionException e) {
            // A key that fails its version check surfaces as an undecryptable element with no
            // element attached.
            throw new ElementUndecryptableException((MetaElement) null);
        }
    }
}
