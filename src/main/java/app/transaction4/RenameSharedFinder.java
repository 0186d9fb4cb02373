/*
 * Dependency resolver that RenameTransaction2 adds when a user-type key renames a folder. For a
 * selected folder whose content info has password keys, it returns a one-item list holding the
 * folder's subscriber; otherwise it returns null.
 */
package app.transaction4;

import app.element.FolderElement2;
import app.transaction.DependencyResolver;
import meta.element.MetaElement;

import java.util.ArrayList;
import java.util.Collection;

class RenameSharedFinder
extends DependencyResolver {
    final RenameTransaction2 owner;

    RenameSharedFinder(RenameTransaction2 transaction) {
      owner = transaction;
    }

    public boolean shouldSkip(MetaElement element) {
      return true;
    }

    public Collection collectDependencies(MetaElement element,
                                          boolean selected) {
      if (selected) {
        // Selected elements are cast to FolderElement2, so only folders may be selected when this
        // finder runs.
        FolderElement2 folder = (FolderElement2) element;
        if (folder.getContentInfo().hasPasswordKeys()) {
          ArrayList targets = new ArrayList(1);
          targets.add(element.getSubscriber());
          return targets;
        }
      }
      return null;
    }

  }
