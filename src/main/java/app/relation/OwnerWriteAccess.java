/*
 * Key accessor that returns the owning LoginTransaction's accountKey, read at call time, and gives
 * owner scope for any element key passed in.
 */
package app.relation;

import com.lanladex.common.domain.EWriteAccessScope;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.rmi.signature.KeyAccessor;

class OwnerWriteAccess implements KeyAccessor
{
   OwnerWriteAccess(LoginTransaction transaction)
   {
      this.owner = transaction;
   }
   
   final LoginTransaction owner;
   
   public ElementKey getKey()
   {
      return owner.accountKey;
   }
   
   public EWriteAccessScope writeAccessScope(ElementKey elementKey)
   {
      // The scope does not depend on the element key.
      return EWriteAccessScope.OWNER;
   }
   
}
