/*
 * Dependency resolver that walks a group's clearance graph and stores what it finds in a
 * DetailState. It records the sync state of each user it meets. For element type 11 sources, the
 * first reference per source goes into permissionRefs, and clearances on later references to that
 * source go into pendingClearances. References to type 12 sources that still carry clearances go
 * into leftoverClearances and are reported. Deleted or never-existing elements are dropped from
 * permissionRefs, and other errors are rethrown.
 */
package app.relation;

import app.access.ElementReference;
import app.element.GroupElement;
import app.element.UserElement;
import app.logging.ErrorReporter;
import app.transaction.DependencyResolver;
import services.ServiceLocator;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.exception.ElementDeletedException;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementNeverExistedException;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import meta.element.MetaElement;

import java.util.ArrayList;
import java.util.Collection;

class GroupClearanceVisitor extends DependencyResolver
{
   GroupClearanceVisitor(DetailState detState)
   {
      this.owner = detState;
   }

   final DetailState owner;

   @Override
   public Collection collectDependencies(MetaElement elem, boolean own)
   {
      if (own)
      {
         // The own element must be a group with an access control state, because its target keys
         // are read without a null check.
         GroupElement group = (GroupElement) elem;
         return group.getAccessControlState().getTargetKeys(group.getSubscriber());
      }
      else if (elem instanceof ElementReference)
      {
         // A reference depends only on its source.
         ArrayList keys = new ArrayList();
         ElementKey source = ((ElementReference) elem).getSourceKey();
         keys.add(source);
         return keys;
      }
      else if (elem instanceof UserElement)
      {
         // Users are recorded by key and then return null, so they add no further dependencies.
         owner.syncStates.put(elem.getKey(), ((UserElement)elem).getSyncState());
      }
      return null;
   }

   @Override
   public ElementKey chooseKey(ElementKey def, ElementKey option)
   {
      // A user-type option wins; otherwise the default is kept.
      return option.isUserType()
         ? option
         : def;
   }

   @Override
   public boolean shouldSkip(MetaElement elem)
   {
      if (elem instanceof ElementReference)
      {
         ElementReference ref = (ElementReference) elem;
         ElementKey subsc = ref.getSourceKey();
         if (subsc.getElementType() == 11)
         {
            // The first reference seen for a source is stored. Later references add their
            // clearances: a second reference with two clearances puts both into the pending list
            // for that source.
            if (owner.permissionRefs.containsKey(subsc))
            {
               if (ref.getClearances().size() > 0)
               {
                  ArrayList permRefs = (ArrayList) owner.pendingClearances.get(subsc);
                  // The pending list is created the first time a source needs one.
                  if (null == permRefs)
                  {
                     permRefs = new ArrayList();
                     owner.pendingClearances.put(subsc, permRefs);
                  }
                  permRefs.addAll(ref.getClearances());
               }
            }
            else
            {
               owner.permissionRefs.put(subsc, ref.getKey());
            }
            // Type 11 references are always skipped, whether or not they were stored.
            return true;
         }
         else if (subsc.getElementType() == 12)
         {
            if (!ref.getClearances().isEmpty())
            {
               // The reference is stored before the report is sent, so the record survives even if
               // reporting fails.
               owner.leftoverClearances.put(ref.getKey(), ref.toWrapper());
               try
               {
                  ErrorReporter.sendReport("Clearance Left", ServiceLocator.getSession().getUser().getName() + " has still group clearances for " + ref.getSourceKey(), true);
               }
               catch (NotLoggedInException e)
               {}
            }
            // Type 12 references are never skipped, even when they carry clearances.
            return false;
         }
      }
      return false;
   }

   @Override
   public void propagateError(ElementException ex)
      throws ElementException
   {
      if (ex instanceof ElementDeletedException || ex instanceof ElementNeverExistedException)
      {
         // Only the key named by the error is removed from permissionRefs.
         owner.permissionRefs.remove(ex.getKey());
      }
      else
      {
         throw ex;
      }
   }
}
