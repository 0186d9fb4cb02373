/*
 * Narrows a user's link info to the parts of its element group's key pair selected by keyBytes,
 * and publishes a SessionInfo of that key pair as the cache hook. The transaction is keyed by the
 * subscriber, the user key and the user's access-list key of type 21. Only payload is serialized,
 * so keyBytes is set only by the constructor.
 */
package app.relation;

import app.element.UserElement;
import app.element2.ElementGroup;
import app.messages2.BaseMessage;
import app.transaction3.TransactionElements;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import files.SessionInfo;
import meta.element.MetaElement;
import transaction3.AbstractTransaction;

import java.nio.ByteBuffer;

public class KeyBytesUpdate
   extends AbstractTransaction
{
   private BaseMessage payload;
   /**
    * Selector passed to the key pair's filter.
    */
   private byte[] keyBytes;
   
   public KeyBytesUpdate(UserElement elem, byte[] keyBytes)
   {
      super(elem.getSubscriber(), elem.getKey(), elem.getAccessList().getKeyOfType((byte) 21));
      this.keyBytes = keyBytes;
   }
   
   @Override
   protected void perform(TransactionElements elements)
   {
      MetaElement[] ownElems = elements.getOwnElements();
      UserElement userElem = (UserElement) ownElems[0];
      // The element group is the second own element, after the user.
      ElementGroup group = (ElementGroup) ownElems[1];
      // The key pair is read from the group, not passed in, so its current contents decide the
      // result.
      userElem.setLinkInfo(group.getKeyPair().filter(keyBytes));
      // Stays null until perform runs, and getCacheHook returns it as is.
      payload = new SessionInfo(group.getKeyPair());
   }
   
   @Override
   public BaseMessage getCacheHook()
   {
      return payload;
   }


   @Override
   public short getType()
   {
      return MESSAGE_TYPE;
   }
   public static final short MESSAGE_TYPE = 151;
   
   public KeyBytesUpdate()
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
               // Restores the payload written by getBodySize; other ids go to readUnknownField.
               payload = (BaseMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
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
      // The count is one when payload is set and zero otherwise.
      if (payload != null)
      {
         fieldCount++;
         int start = startField(buffer, -1420601579);
         payload.toBytes(buffer);
         finishFieldWrite(buffer, start);
      }
      writeFieldCount(buffer, fieldCount, countPosition, level);
      return level + 1;
   }
}
