/*
 * Exposes a group element's key together with an owner write-access scope, for use by a
 * CreateElementTransaction.
 */
package app.elements;

import app.access2.GroupElement;
import com.lanladex.common.domain.EWriteAccessScope;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.rmi.signature.KeyAccessor;

class OwnerWriteScope implements KeyAccessor
{
    final CreateElementTransaction owner;
    private final GroupElement element;

    OwnerWriteScope(CreateElementTransaction owner, GroupElement element)
    {
        this.owner = owner;
        this.element = element;
    }

    public ElementKey getKey()
    {
        return this.element.getKey();
    }

    public EWriteAccessScope writeAccessScope(ElementKey targetKey)
    {
        // The same OWNER scope is returned for any target key.
        return EWriteAccessScope.OWNER;
    }
}
