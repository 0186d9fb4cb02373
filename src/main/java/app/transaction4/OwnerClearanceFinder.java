/*
 * Dependency resolver that inspects a FileElement on behalf of a ListTransaction. It sets the
 * owner's flag when the owner's items contain the element's access value. When the flag is set, it
 * copies the element's access-type keys into the owner's targetKeys. It returns null as the
 * dependency collection.
 */
package app.transaction4;

import app.element.FileElement;
import app.transaction.DependencyResolver;
import meta.element.MetaElement;

import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.domain.meta.exception.ElementException;

import java.util.ArrayList;

class OwnerClearanceFinder
extends DependencyResolver {
    final ListTransaction owner;

    OwnerClearanceFinder(ListTransaction transaction) {
      owner = transaction;
    }

           public ArrayList collectDependencies(MetaElement element, boolean function) {
             try {
               // lets the InterruptedException catch below compile; it is thrown without being declared
               if (false) {
                   throw (InterruptedException) null;
               }
               FileElement elem = (FileElement) element;
               // flag is overwritten on each call, so after several elements it reflects only the
               // last one. An ElementException from these calls returns null with no further
               // change.
               owner.flag = owner.items.contains(elem.getMeta(false).getAccess());
               if (owner.flag) {
                 owner.targetKeys = elem.getAccessList().
                     getKeysOfTypes(ElementTypeGroups.accessTypes);
               }
               return null;
             }
             catch (ElementException ee) {
               return null;
             }
             catch (InterruptedException ex) {
               Thread.currentThread().interrupt();
               return null;
             }
           }
  }
