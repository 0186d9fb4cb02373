/*
 * Dependency resolver for a ReloadTransaction. It copies the access-type keys of each visited
 * element into the owner's targetKeys, replacing any earlier value. It visits every element
 * because shouldSkip returns false. It rethrows any error handed to propagateError rather than
 * ignoring it.
 */
package app.transaction4;

import app.element.Element;
import app.transaction.DependencyResolver;
import meta.element.MetaElement;

import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.domain.meta.exception.ElementException;

import java.util.ArrayList;

class ReadTargetFinder
extends DependencyResolver {
    final ReloadTransaction owner;

    ReadTargetFinder(ReloadTransaction transaction) {
      owner = transaction;
    }

    public ArrayList collectDependencies(MetaElement element, boolean selected) {
      final Element endPoint = (Element) element;
      owner.targetKeys = endPoint.getAccessList().getKeysOfTypes(ElementTypeGroups.accessTypes);
      return null;
    }

    public boolean shouldSkip(MetaElement element) {
      return false;
    }

    public void propagateError(ElementException ex) throws
        ElementException {
      throw ex;
    }
  }
