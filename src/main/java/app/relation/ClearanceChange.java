/*
 * Grants or revokes one clearance record for each target of a group in a single transaction. The
 * record is chosen by its index in the group's access list. Each target's ElementReference is
 * updated, and so is the bit at that index in the target's relation entry. A SiblingKeyResolver
 * bound to this transaction is added as a target finder, and its sibling keys become the extra
 * keys to load. After the loop, perform removes the record only if the resolver found a sibling
 * key. The serialized body declares zero own fields of this class.
 */
package app.relation;

import app.access.ElementReference;
import app.element.GroupElement;
import app.relation.store.RelationEntry;
import app.transaction3.TransactionElements;
import com.lanladex.common.domain.ElementEntry;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.tools.BufferCodec;
import meta.element.MetaElement;
import transaction3.AbstractTransaction;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Modify group clearance. Executed on groups and users.
 */
public class ClearanceChange
   extends AbstractTransaction
{
   /**
    * One resolver instance serves addTargetFinders, getExtraKeys and perform. perform reads its
    * siblingKey field, so the instance must stay the same for the whole transaction.
    */
   private SiblingKeyResolver siblingKeyResolver = new SiblingKeyResolver(this);
   
   /**
    * Position of the clearance record in the group's access list. It is also the bit position
    * written into each target's relation entry.
    */
   int index;
   boolean grant;
   /**
    * Raw collection whose elements perform casts to ElementKey, so any other element type fails
    * with ClassCastException.
    */
   Collection targets;
   
   public ClearanceChange(GroupElement group, int index, boolean grant, Collection targets)
   {
      super(group);
      this.index = index;
      this.grant = grant;
      this.targets = targets;
   }
   
   @Override
   protected void addTargetFinders(ArrayList targetFinders)
   {
      // The superclass finders are added first and the sibling resolver after them.
      super.addTargetFinders(targetFinders);
      targetFinders.add(siblingKeyResolver);
   }
   
   @Override
   public ElementKey[] getExtraKeys()
   {
      return siblingKeyResolver.getSiblingKeys();
   }
   
   @Override
   protected void perform(TransactionElements els)
   {
      MetaElement[] ownElems = els.getOwnElements();
      GroupElement group = (GroupElement) ownElems[0];
      // The record is read once, before the loop, so every target is granted or revoked the same
      // key.
      ElementEntry key = group.getAccessList3().getRecord(index);
      for (Iterator i = targets.iterator(); i.hasNext();)
      {
         ElementKey targetKey = (ElementKey) i.next();
         // The entry's own element key, paired with getKey2(), forms the KeyKey under which the
         // loaded ElementReference is found.
         RelationEntry rel = group.getAccessList3().getEntry(targetKey);
         ElementReference ref = (ElementReference) els.findElement(new KeyKey(
            getKey2(), rel.getOwnElementKey()));
         if (grant)
         {
            ref.grantClearance(key);
         }
         else
         {
            ref.revokeClearance(key);
         }
         // The entry is stored back under its element key with one bit changed: for example, index
         // 3 and grant true sets bit 3, and grant false clears it.
         group.getAccessList3().putEntry(rel.getElementKey(), rel.withBit(index, grant));
      }
      // The record is removed only after every target has been processed, so each iteration still
      // sees it at index.
      if (siblingKeyResolver.siblingKey != null)
      {
         group.getAccessList3().removeRecord(index);
      }
   }
   
   @Override
   public short getType()
   {
      return MESSAGE_TYPE;
   }
   public static final short MESSAGE_TYPE = 185;
   
   public ClearanceChange()
   {
   }
   
   @Override
   public int getSizeHint(ByteBuffer buffer)
   {
      // Decoding reads the superclass level first, then one count byte and, for each field, its
      // length and id. Each field is handed to readUnknownField because this class declares none
      // of its own. The result is one level deeper than the superclass.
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
      // A count of zero is written into the slot reserved for it, so the reader's loop runs only
      // for fields that readUnknownField handles.
      writeFieldCount(buffer, (byte) 0, reserveFieldCount(buffer), level);
      return level + 1;
   }
}
