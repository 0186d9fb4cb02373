/*
 * Dependency resolver for a BulkKeyTransaction. Rather than returning dependencies, it writes the
 * element's access-list keys of typeGroupH into the owner's elements field. It ignores errors for
 * elements that were deleted or never existed and rethrows every other error.
 */
package app.transaction4;

import app.transaction.DependencyResolver;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.domain.meta.exception.ElementDeletedException;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementNeverExistedException;
import meta.element.MetaElement;
import app.element.Element;

import java.util.ArrayList;

class DeletedElementHandler extends DependencyResolver {

  /**
   * Transaction whose elements field is overwritten on each collectDependencies call.
   */
  final BulkKeyTransaction owner;

  DeletedElementHandler(BulkKeyTransaction transaction) {
    owner = transaction;
  }

  /**
   * The MetaElement must be an Element or the cast throws. The keys reach the caller only through
   * owner.elements, and the boolean argument is not read.
   */
  public ArrayList collectDependencies(MetaElement mElem, boolean dummy) {
    Element elem = (Element)mElem;
    owner.elements = elem.getAccessList().getKeysOfTypes(ElementTypeGroups.typeGroupH);
    return null;
  }

  public void propagateError(ElementException exc) throws ElementException {
    if ((exc instanceof ElementDeletedException) || (exc instanceof ElementNeverExistedException)) {
      // deleted or never existing elements are ignored
    }
    else throw exc;
  }

  public boolean shouldSkip(MetaElement mElem) {
    return false;
  }

}
