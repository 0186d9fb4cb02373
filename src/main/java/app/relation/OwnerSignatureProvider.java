/*
 * KeyAccessor for a UserCreationTransaction: it supplies the transaction's ownerKey as the key,
 * read fresh at each call, and reports OWNER write scope for every target key.
 */
package app.relation;

import com.lanladex.common.domain.EWriteAccessScope;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.rmi.signature.KeyAccessor;

class OwnerSignatureProvider implements KeyAccessor {
    final UserCreationTransaction transaction;

    OwnerSignatureProvider(UserCreationTransaction transaction) {
        this.transaction = transaction;
    }

    public ElementKey getKey() {
        return transaction.ownerKey;
    }

    public EWriteAccessScope writeAccessScope(ElementKey targetKey) {
        return EWriteAccessScope.OWNER;
    }
}
