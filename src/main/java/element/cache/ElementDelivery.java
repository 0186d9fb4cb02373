/*
 * Final step of a successful asynchronous load: on the service executor it stores the element in
 * the originating entry, unless that entry already holds a result, and then passes the entry to
 * the callback.
 */
package element.cache;

import action.ElementCallback;
import meta.element.MetaElement;

class ElementDelivery implements Runnable {
  final FetchListener owner;
  private final MetaElement element;
  private final ElementCallback callback;

  ElementDelivery(final FetchListener owner, final MetaElement element, final ElementCallback callback) {
    this.owner = owner;
    this.element = element;
    this.callback = callback;
  }

  @Override
  public void run() {
    owner.task.owner.entry.setLoaded(element);
    callback.onLoaded(owner.task.owner.entry);
  }
}
