/*
 * Resets the flags of the transaction's first own element, which is cast to GroupElement. The
 * class defines no constructor, so only the implicit no-arg one exists. Its serialized body holds
 * zero own fields.
 */
package app.relation;

import app.element.GroupElement;
import app.transaction3.TransactionElements;
import com.lanladex.common.tools.BufferCodec;
import transaction3.AbstractTransaction;

import java.nio.ByteBuffer;

public class SessionLock
   extends AbstractTransaction
{
   @Override
   protected void perform(TransactionElements elements)
   {
      ((GroupElement) elements.getOwnElements()[0]).resetFlags();
   }
   
   @Override
   public short getType()
   {
      return MESSAGE_TYPE;
   }
   public static final short MESSAGE_TYPE = 210;
   
   @Override
   public int getSizeHint(ByteBuffer buffer)
   {
      int level = super.getSizeHint(buffer);
      // After the superclass level, each field goes to readUnknownField.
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
