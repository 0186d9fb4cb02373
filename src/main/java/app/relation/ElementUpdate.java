/*
 * Replaces an element group's key pair with a new ContactSet. It then narrows the user's link info
 * to the contact types the user already had and publishes a SessionInfo of the set as the cache
 * hook. dispatch chooses the send path. If the set holds a contact of type 1, a named request goes
 * to the identity API first, and a TransactionCallback sends the link request once that completes.
 * Otherwise the link request is sent at once. keyData and content are the serialized fields.
 */
package app.relation;

import app.contacts.ContactSet;
import app.contacts.EmailContact;
import app.element.UserElement;
import app.element2.ElementGroup;
import app.messages2.BaseMessage;
import app.protocol.SignedMessage;
import app.rpc.command.LinkCallback;
import app.rpc.command.ServerCommandApi;
import app.transaction3.StoredTransaction;
import app.transaction3.TransactionData;
import app.transaction3.TransactionElements;
import services.ServiceLocator;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.NoClearanceAnchorElementException;
import com.lanladex.domain.meta.exception.NullKeyElementException;
import com.lanladex.domain.meta.exception.QuotaExceededException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import files.SessionInfo;
import transaction3.AbstractTransaction;
import transaction3.PendingChangesMessage;
import meta.element.MetaElement;

import java.nio.ByteBuffer;

public class ElementUpdate
   extends AbstractTransaction
{
   private ContactSet keyData;
   private SessionInfo content;
   
   public ElementUpdate(ElementGroup egroup, ContactSet keyData)
   {
      // The transaction uses the subscriber for its first two keys and the element group's key as
      // its third.
      super(egroup.getSubscriber(), egroup.getSubscriber(), egroup.getKey());
      this.keyData = keyData;
   }
   
   @Override
   protected void perform(TransactionElements elements)
   {
      MetaElement[] ownElems = elements.getOwnElements();
      // Own elements arrive with the user first and the element group second, and the casts depend
      // on that order.
      UserElement userElem = (UserElement) ownElems[0];
      ElementGroup group = (ElementGroup) ownElems[1];
      group.setKeyPair(keyData);
      // Only the types already present in the user's link info are taken from the new set.
      userElem.setLinkInfo(keyData.filter(userElem.getLinkInfo().getTypes()));
      // Stays null until perform runs, so getCacheHook returns null before that.
      content = new SessionInfo(keyData);
   }
   
   @Override
   public BaseMessage getCacheHook()
   {
      return content;
   }
   
   @Override
   protected void dispatch(ServerCommandApi api, LinkCallback cb)
      throws ElementUndecryptableException, NoClearanceAnchorElementException, NullKeyElementException, TransactionExecutionException
   {
      try
      {
         // A null keyData skips the identity request and goes straight to the link request.
         EmailContact email = keyData == null
            ? null
            : (EmailContact) keyData.getByType((byte) 1);
         StoredTransaction transMeta = getDataSet();
         TransactionData data = new TransactionData(transMeta);
         // Access is verified over the stored updated and created elements. The same proof, and
         // its signature, is used on both send paths.
         SignedMessage auth = verifyAccess(transMeta.getUpdatedElements(), transMeta.getCreatedElements());
         PendingChangesMessage sync = new PendingChangesMessage(this);
         if (email != null)
         {
            // The callback holds everything sendLinkRequest needs, so the link request can be sent
            // later from onSync.
            TransactionCallback callback2 = new TransactionCallback(this, api, cb, data, sync, auth);
            ServiceLocator.getIdentityApi().requestNamed(callback2, email.getIdentifier(), auth.getSignature());
         }
         else
         {
            api.sendLinkRequest(cb, data, sync, auth, auth.getSignature());
         }
      }
      catch (QuotaExceededException e)
      {
         // Quota failures surface to callers as TransactionExecutionException.
         throw new TransactionExecutionException(e);
      }
   }
   
   
   @Override
   public short getType()
   {
      return MESSAGE_TYPE;
   }
   public static final short MESSAGE_TYPE = 154;
   
   public ElementUpdate()
   {
   }
   
   @Override
   public int getSizeHint(ByteBuffer buffer)
   {
      int level = super.getSizeHint(buffer);
      byte fieldCount = buffer.get();
      for (int i = 0; i < fieldCount; i++)
      {
         int length = BufferCodec.readFieldLength(buffer);
         int fieldId = buffer.getInt();
         int start = buffer.position();
         switch (fieldId)
         {
            case -1420601579:
               content = (SessionInfo) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
               break;
            case 100348293:
               keyData = ContactSet.fromBytes(buffer);
               break;
            default:
               // fields not known here are left to the superclass
               readUnknownField(buffer, length, fieldId, level);
               break;
         }
         finishFieldRead(buffer, start, length, fieldId);
      }
      return level + 1;
   }
   
   @Override
   public int getBodySize(ByteBuffer buffer)
   {
      int level = super.getBodySize(buffer);
      byte fieldCount = 0;
      int countPosition = reserveFieldCount(buffer);
      // Each field is written only when it is non-null, and the count matches the number written.
      if (content != null)
      {
         fieldCount++;
         int start = startField(buffer, -1420601579);
         content.toBytes(buffer);
         finishFieldWrite(buffer, start);
      }
      if (keyData != null)
      {
         fieldCount++;
         int start = startField(buffer, 100348293);
         keyData.toBytes(buffer);
         finishFieldWrite(buffer, start);
      }
      writeFieldCount(buffer, fieldCount, countPosition, level);
      return level + 1;
   }
}
