/*
 * Dependency resolver for ClearanceRemoval that reads the owner's keys and fills its foundKeys and
 * deletedKeys while elements are loaded. For a group it returns the access control state's target
 * keys, plus the own element key of each access-list entry that matches a removed key. It never
 * skips an element but records references whose source is a removed key. Deleted-element errors
 * are collected instead of thrown, and every other error is rethrown.
 */
package app.relation;

import app.access.ElementReference;
import app.element.GroupElement;
import app.relation.store.RelationEntry;
import app.transaction.DependencyResolver;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.exception.ElementDeletedException;
import com.lanladex.domain.meta.exception.ElementException;
import meta.element.MetaElement;

import java.util.ArrayList;

class DeletedElementCollector extends DependencyResolver
{
   DeletedElementCollector(ClearanceRemoval owner)
   {
      this.owner = owner;
   }
   
   final ClearanceRemoval owner;
   
   @Override
   public ArrayList collectDependencies(MetaElement elem, boolean own)
   {
      // Elements that are not groups return null.
      if (elem instanceof GroupElement)
      {
         ArrayList keys;
         GroupElement group = (GroupElement) elem;
         if (group.getAccessControlState() == null)
         {
            // With no access control state, a fresh list still receives the access-list keys
            // below.
            keys = new ArrayList();
         }
         else
         {
            keys = group.getAccessControlState().getTargetKeys(group.getSubscriber());
         }
         if (group.hasAccessList())
         {
            for (int i = 0; i < owner.keys.length; ++i)
            {
               final ElementKey key = owner.keys[i];
               RelationEntry rel = group.getAccessList3().getEntry(key);
               // Removed keys that have no entry in the access list add nothing.
               if (rel != null)
               {
                  keys.add(rel.getOwnElementKey());
               }
            }
         }
         return keys;
      }
      return null;
   }
   
   @Override
   public void propagateError(ElementException ex)
      throws ElementException
   {
      if (ex instanceof ElementDeletedException)
      {
         if (owner.deletedKeys == null)
         {
            // Created lazily, so the owner's list stays null when no element was deleted.
            owner.deletedKeys = new ArrayList();
         }
         owner.deletedKeys.add(ex.getKey());
      }
      else
      {
         throw ex;
      }
   }

   @Override
   public boolean shouldSkip(MetaElement own)
   {
      if (own instanceof ElementReference)
      {
         ElementReference ref = (ElementReference) own;
         // A reference that matches several keys, including duplicates in keys, is added once per
         // match.
         for (int i = 0; i < owner.keys.length; i++)
         {
            final ElementKey key = owner.keys[i];
            if (ref.getSourceKey().equals(key))
            {
               owner.foundKeys.add(ref.getKey());
            }
         }
      }
      // Always false: the method only observes references and lets every one load.
      return false;
   }

}
