/*
 * Removes one or more keys from a group's access list, access control state, access-list entries
 * and content element. For each removed key it adds a declined relation to a KeyRelationsMessage,
 * which is returned as the commit hook, and samples a ready RangeMessage. A
 * DeletedElementCollector, added as a target finder, shares this transaction's lists. It fills
 * foundKeys with references whose source is a removed key, and these become the extra keys to
 * load. It fills deletedKeys with elements reported as deleted. perform then re-adds the found
 * references to the access control state and drops the deleted targets. After commit, each removed
 * key is evicted from the element server. Only result2 and keys are serialized.
 */
package app.relation;

import app.access.ElementReference;
import app.cache3.CacheContents;
import app.element.GroupElement;
import app.element.UserElement;
import app.element2.ElementGroup;
import app.messages.RangeMessage;
import app.messages2.KeyRelationsMessage;
import app.transaction3.TransactionElements;
import bus.Sampler;
import services.ServiceLocator;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.identity.relation.ElementRelation;
import meta.element.MetaElement;
import transaction3.AbstractTransaction;
import transaction3.IdentityRelationMessage;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Modify group clearance to remove a certain key.
 * Executed on groups and users.
 */
public class ClearanceRemoval
   extends AbstractTransaction
{
   /**
    * Keys to remove. DeletedElementCollector reads them too. None may equal the target key;
    * perform asserts this when assertions are enabled.
    */
   ElementKey[] keys;
   
   /**
    * foundKeys is filled by the collector's shouldSkip. deletedKeys stays null until
    * propagateError sees a deleted element, which is why perform checks it for null.
    */
   ArrayList foundKeys, deletedKeys;
   
   private KeyRelationsMessage result2;
   
   public ClearanceRemoval(UserElement user, ElementKey key)
   {
      // The authorization key is the user's access-list key of type 21, and the target is the
      // user's link key.
      super(user.getSubscriber(), user.getLinkKey(), user.getAccessList().getKeyOfType((byte) 21));
      keys = new ElementKey[] {key};
      foundKeys = new ArrayList();
      // For a user the result message is built on the user key, whereas the group constructor
      // builds it on the subscriber.
      result2 = new KeyRelationsMessage(user.getKey());
   }
   
   public ClearanceRemoval(GroupElement group, ElementKey authKey, ElementKey ...keys)
   {
      super(group.getSubscriber(), group.getKey(), authKey);
      // The varargs array is kept as passed. An empty call leaves keys empty, so perform removes
      // nothing.
      this.keys = keys;
      foundKeys = new ArrayList();
      result2 = new KeyRelationsMessage(group.getSubscriber());
   }
   
   @Override
   public void addTargetFinders(ArrayList targetFinders)
   {
      super.addTargetFinders(targetFinders);
      // A new collector bound to this transaction is created on each call; it writes into
      // foundKeys and deletedKeys.
      targetFinders.add(new DeletedElementCollector(this));
   }
   
   @Override
   public ElementKey[] getExtraKeys()
   {
      // Returns foundKeys as an array, which is empty when nothing has been found yet.
      return (ElementKey[]) foundKeys.toArray(new ElementKey[foundKeys.size()]);
   }
  
   @Override
   protected void perform(TransactionElements elements)
   {
      MetaElement[] ownElems = elements.getOwnElements();
      GroupElement group = (GroupElement) ownElems[0];
      ElementGroup content = (ElementGroup) ownElems[1];
      
      for (ElementKey key : keys)
      {
         assert(!key.equals(getTargetKey()));
         // The access-list key and the state entry are removed only when an access control state
         // exists. The access-list entry is removed separately, when hasAccessList is true.
         if (group.getAccessControlState() != null)
         {
            group.getAccessList().removeKey(key);
            group.getAccessControlState().remove(key);
         }
         if (group.hasAccessList())
         {
            group.getAccessList3().removeEntry(key);
         }

         content.removeKey(key);
         
         // The relation uses getKey2() as both of its first two keys and the removed key as the
         // third. It is declined before being added to the result message.
         ElementRelation rel = new ElementRelation(getKey2(), getKey2(), key);
         rel.decline2(getKey2(), null);
         result2.addRelation(rel);
         
         // The range is built from the subscriber and the removed key as longs and marked ready
         // before it is sampled.
         RangeMessage range = new RangeMessage(group.getSubscriber().toLong(), key.toLong());
         range.markReady();
         Sampler.sample(range);
      }
      if (group.getAccessControlState() != null)
      {
         // Each found key is looked up under the subscriber and added back with flag true. This
         // relies on getExtraKeys having listed the key, so that findElement can return it.
         for (Iterator i = foundKeys.iterator(); i.hasNext();)
         {
            ElementKey created = (ElementKey) i.next();
            ElementReference reference = (ElementReference) elements.findElement(new KeyKey(group.getSubscriber(), created));
            group.getAccessControlState().add(reference.toWrapper(), true);
         }
         if (deletedKeys != null)
         {
            for (Iterator i = deletedKeys.iterator(); i.hasNext();)
            {
               ElementKey deleted = (ElementKey) i.next();
               // Entries whose target was reported deleted are dropped from the state.
               group.getAccessControlState().removeByTarget(deleted);
            }
         }
      }
   }
   
   @Override
   public KeyRelationsMessage getCommitHook()
   {
      return result2;
   }
   
   @Override
   protected synchronized void onCommit(CacheContents cc, IdentityRelationMessage msg)
   {
      // Eviction runs only after the superclass commit, once for each removed key.
      super.onCommit(cc, msg);
      for (ElementKey key : keys)
      {
         ServiceLocator.getElementServer().evict(new KeyKey(key));
      }
   }
   
   
   @Override
   public short getType()
   {
      return MESSAGE_TYPE;
   }
   public static final short MESSAGE_TYPE = 145;
   
   public ClearanceRemoval()
   {
      // Decoded instances also need a list that the collector can append to; keys and result2 come
      // from getSizeHint.
      foundKeys = new ArrayList();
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
         // The two known ids are the ones getBodySize writes. Any other id goes to
         // readUnknownField.
         switch (fieldId)
         {
            case -1420601579:
               result2 = (KeyRelationsMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
               break;
            case -600094315:
            {
               // The key array is sized from the stored count and filled in order; a count of zero
               // gives an empty array.
               int count = BufferCodec.readCount(buffer);
               keys = new ElementKey[count];
               for (int j = 0; j < count; j++)
               {
                  ElementKey key = ElementKey.createFromData(buffer);
                  keys[j] = key;
               }
               break;
            }
            default:
               // fields not known here are left to the superclass
               readUnknownField(buffer, length, fieldId, level);
               break;
         }
         // Called for every field, whether known or not, with the start position and the declared
         // length.
         finishFieldRead(buffer, start, length, fieldId);
      }
      return level + 1;
   }
   
   @Override
   public int getBodySize(ByteBuffer buffer)
   {
      int level = super.getBodySize(buffer);
      // The count is incremented only for non-null fields, so the reader's loop sees exactly the
      // fields written: 0, 1 or 2.
      byte fieldCount = 0;
      int countPosition = reserveFieldCount(buffer);
      if (result2 != null)
      {
         fieldCount++;
         int start = startField(buffer, -1420601579);
         result2.toBytes(buffer);
         finishFieldWrite(buffer, start);
      }
      if (keys != null)
      {
         fieldCount++;
         int start = startField(buffer, -600094315);
         BufferCodec.writeCount(keys.length, buffer);
         for (ElementKey key : keys)
         {
            key.toBytes(buffer);
         }
         finishFieldWrite(buffer, start);
      }
      writeFieldCount(buffer, fieldCount, countPosition, level);
      return level + 1;
   }
}
