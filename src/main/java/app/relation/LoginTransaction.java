/*
 * Sets a group element's name and password meta in a non-transactional operation. The access proof
 * is built from an OwnerWriteAccess bound to this instance and signed with signatureKey. After
 * commit, local credentials holding only the name are saved.
 */
package app.relation;

import app.element.GroupElement;
import app.protocol.SignedMessage;
import app.protocol.SignedRequestMessage;
import app.cache3.CacheContents;
import app.transaction3.TransactionElements;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.rmi.signature.DeferredSignedMessage;
import com.lanladex.domain.identity.users.LocalCredentials;
import crypto2.PrivateKey;
import meta.element.MetaElement;
import transaction3.AbstractTransaction;
import transaction3.IdentityRelationMessage;

public class LoginTransaction
   extends AbstractTransaction
{
   private PrivateKey signatureKey;
   private String name, password;
   
   /**
    * OwnerWriteAccess reads this key when the proof is built, so it must be set by then.
    */
   ElementKey accountKey;
   
   public LoginTransaction()
   {
      // With assertions enabled, this constructor fails with AssertionError.
      assert false;
   }
   
   @Override
   protected boolean isTransactional()
   {
      // Returning false marks the operation as non-transactional for the superclass.
      return false;
   }
   
   @Override
   protected void perform(TransactionElements elements)
   {
      ((GroupElement) elements.getOwnElements()[0]).setMeta(name, password);
   }
   
   @Override
   protected SignedMessage verifyAccess(MetaElement[] oldElements, MetaElement[] newElements)
   {
      // The access proof covers accountKey with owner scope and is signed with signatureKey.
      return new SignedRequestMessage(new DeferredSignedMessage(new OwnerWriteAccess(this), signatureKey));
   }
   
   
   @Override
   public void onCommit(CacheContents contents, IdentityRelationMessage msg)
   {
      super.onCommit(contents, msg);
      // The saved credentials carry the name, null in the second position and false; the password
      // is not passed.
      LocalCredentials creds = new LocalCredentials(name, null, false);
      LocalCredentials.save(creds);
   }
   
   @Override
   public short getType()
   {
      return MESSAGE_TYPE;
   }
   public static final short MESSAGE_TYPE = 102;
   
}
