/*
 * Applies a CampusNewsSource modifier to a user account in a transaction whose two superclass keys
 * are both the account key. The serialized body holds zero own fields, so fieldDefinition is set
 * only by the constructor.
 */
package app.relation;

import app.element.UserElement;
import app.transaction3.TransactionElements;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.elements.structure.fields.CampusNewsSource;
import meta.element.MetaElement;
import transaction3.AbstractTransaction;

import java.nio.ByteBuffer;

public class FieldUpdate
   extends AbstractTransaction
{
   /**
    * Passed unchanged to applyModifier on the account.
    */
   private CampusNewsSource fieldDefinition;
   
   public FieldUpdate(ElementKey account, CampusNewsSource fieldDefinition)
   {
      super(account, account);
      this.fieldDefinition = fieldDefinition;
   }
   
   @Override
   protected void perform(TransactionElements elems)
   {
      MetaElement[] ownElems = elems.getOwnElements();
      UserElement account = (UserElement) ownElems[0];
      // The first own element must be a UserElement, or the cast fails.
      account.applyModifier(fieldDefinition);
   }
   
   @Override
   public short getType()
   {
      return MESSAGE_TYPE;
   }
   public static final short MESSAGE_TYPE = 213;
   
   public FieldUpdate()
   {
   }
   
   @Override
   public int getSizeHint(ByteBuffer buffer)
   {
      // Every field after the count byte is passed to readUnknownField.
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
