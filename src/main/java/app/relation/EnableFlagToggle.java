/*
 * Sets or clears one flag on a user account. Both superclass keys are the account key. After
 * commit, the status monitor is asked to refresh, but only when the flag was turned on. The
 * serialized body has zero own fields, so enabled is set only through the constructor.
 */
package app.relation;

import app.cache3.CacheContents;
import app.element.UserElement;
import app.transaction3.TransactionElements;
import services.ServiceLocator;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;
import meta.element.MetaElement;
import transaction3.AbstractTransaction;
import transaction3.IdentityRelationMessage;

import java.nio.ByteBuffer;

public class EnableFlagToggle
   extends AbstractTransaction
{
   /**
    * Value written by setFlagFour; it also decides whether onCommit refreshes.
    */
   private boolean enabled;
   
   public EnableFlagToggle(ElementKey account, boolean enabled)
   {
      super(account, account);
      this.enabled = enabled;
   }
   
   @Override
   protected void perform(TransactionElements elems)
   {
      MetaElement[] ownElems = elems.getOwnElements();
      UserElement account = (UserElement) ownElems[0];
      // The account is the first own element and must be a UserElement, or the cast fails.
      account.setFlagFour(enabled);
   }
   
   @Override
   protected void onCommit(CacheContents contents, IdentityRelationMessage idMsg)
   {
      super.onCommit(contents, idMsg);
      // The refresh runs after the superclass commit, and only when enabled is true; clearing the
      // flag refreshes nothing.
      if (enabled)
      {
         ServiceLocator.getStatusMonitor().refresh();
      }
   }
   
   @Override
   public short getType()
   {
      return MESSAGE_TYPE;
   }
   public static final short MESSAGE_TYPE = 190;
   
   public EnableFlagToggle()
   {
   }
   
   @Override
   public int getSizeHint(ByteBuffer buffer)
   {
      // Each field after the count byte goes to readUnknownField, because this class defines none.
      int level = super.getSizeHint(buffer);
      byte fieldCount = buffer.get();
      for (int i = 0; i < fieldCount; i++)
      {
         int length = BufferCodec.readFieldLength(buffer);
         int fieldId = buffer.getInt();
         int start = buffer.position();
         readUnknownField(buffer, length, fieldId, level);
         finishFieldRead(buffer, start, length, fieldId);
      }
      return level + 1;
   }
   
   @Override
   public int getBodySize(ByteBuffer buffer)
   {
      int level = super.getBodySize(buffer);
      // Zero own fields are recorded.
      writeFieldCount(buffer, (byte) 0, reserveFieldCount(buffer), level);
      return level + 1;
   }
}
