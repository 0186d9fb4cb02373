/*
 * Action that tries to unlock each given element with the value of one stored ElementEntry; the
 * owning group is held alongside but is not used by apply.
 */
package app.element2;

import action.ElementAction;
import com.lanladex.common.domain.ElementEntry;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import meta.element.MetaElement;

class KeyChangeHandler implements ElementAction
{
  KeyChangeHandler (final ElementGroup grp, final ElementEntry entry)
  {
    super ();
    this.owner = grp;
    this.target = entry;
  }

  public void apply (final MetaElement elem) throws ElementUndecryptableException
  {
    // A failed unlock reaches the caller as ElementUndecryptableException.
    elem.tryUnlock (this.target.getValue ());
  }

  final ElementGroup owner;
  private final ElementEntry target;
}
