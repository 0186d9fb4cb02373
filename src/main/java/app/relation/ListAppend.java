/*
 * Appends a folder's key to a user's list of user keys, but only when the folder is a container.
 * Any other folder ends the transaction with TransactionSilentAbortException. The serialized body
 * holds zero own fields.
 */
package app.relation;

import app.element.FolderElement2;
import app.element.UserElement;
import app.transaction3.TransactionElements;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionSilentAbortException;
import meta.element.MetaElement;
import transaction3.AbstractTransaction;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ListAppend
   extends AbstractTransaction
{
   public ListAppend(UserElement elem1, FolderElement2 elem2)
   {
      super(elem1, elem2);
   }
   
   @Override
   protected void perform(TransactionElements transElems)
      throws TransactionSilentAbortException
   {
      // The user is the first own element and the folder the second, matching the constructor's
      // order.
      MetaElement[] ownElems = transElems.getOwnElements();
      UserElement userElem = (UserElement) ownElems[0];
      FolderElement2 folder = (FolderElement2) ownElems[1];
      if (folder.isContainer())
      {
         // The list is extended and written back through setUserKeys. Nothing checks for
         // duplicates, so appending the same folder twice stores its key twice.
         ArrayList userKeys = userElem.copyUserKeys();
         userKeys.add(folder.getKey());
         userElem.setUserKeys(userKeys);
      }
      else
      {
         // A non-container aborts with TransactionSilentAbortException, so the user's keys stay
         // unchanged.
         throw new TransactionSilentAbortException();
      }
   }
   @Override
   public short getType()
   {
      return MESSAGE_TYPE;
   }
   public static final short MESSAGE_TYPE = 200;
   
   public ListAppend()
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
         readUnknownField(buffer, length, fieldId, level);
         finishFieldRead(buffer, start, length, fieldId);
      }
      return level + 1;
   }
   
   @Override
   public int getBodySize(ByteBuffer buffer)
   {
      int level = super.getBodySize(buffer);
      // Zero own fields are written.
      writeFieldCount(buffer, (byte) 0, reserveFieldCount(buffer), level);
      return level + 1;
   }
}
