/*
 * Turns events about an inner element into events about an ElementGroup. Each available or changed
 * element is first used to unlock the group, and the wrapped listener is then told about the group
 * rather than the element. Errors reach the listener wrapped in an ElementUndecryptableException
 * that names the group.
 */
package app.element2;

import com.lanladex.domain.meta.event.ElementEventListener;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import meta.element.MetaElement;

class ForwardingListener implements ElementEventListener
{
  ForwardingListener (final ElementGroup grp, final ElementEventListener listener)
  {
    super ();
    this.owner = grp;
    this.listener = listener;
  }

  public void onElementAvailable (final MetaElement elem)
  {
    try
    {
      // The unlock must succeed before the listener is notified; if it throws, the listener gets
      // onError instead of onElementAvailable.
      this.owner.unlockWithElement (elem);
      this.listener.onElementAvailable (this.owner);
    }
    catch (final ElementUndecryptableException e)
    {
      this.listener.onError (e);
    }
  }

  public void onElementChanged (final MetaElement elem)
  {
    try
    {
      this.owner.unlockWithElement (elem);
      this.listener.onElementChanged (this.owner);
    }
    catch (final ElementUndecryptableException e)
    {
    }
  }

  public void onError (final ElementException e)
  {
    this.listener.onError (new ElementUndecryptableException (this.owner, e));
  }

  final ElementGroup owner;
  private final ElementEventListener listener;
}
