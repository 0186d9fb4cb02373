/*
 * Receives the cache's answer for one fetch. An available element or an error is recorded in the
 * entry's state trace (×7 or ×11) and then handed, on the service executor, to ElementDelivery or
 * ErrorDelivery, which fill the entry and call the callback. Change notifications are ignored.
 */
package element.cache;

import action.ElementCallback;
import com.lanladex.domain.meta.event.ElementEventListener;
import com.lanladex.domain.meta.exception.ElementException;
import meta.element.MetaElement;
import services.ServiceLocator;

class FetchListener implements ElementEventListener {
  final FetchTask task;
  private final ElementCallback callback;

  FetchListener(final FetchTask task, final ElementCallback callback) {
    this.task = task;
    this.callback = callback;
  }

  @Override
  public void onElementChanged(final MetaElement element) {
  }

  @Override
  public void onElementAvailable(final MetaElement element) {
    task.owner.entry.state *= 7;
    ServiceLocator.services().executor().execute(new ElementDelivery(this, element, callback));
  }

  @Override
  public void onError(final ElementException e) {
    task.owner.entry.state *= 11;
    ServiceLocator.services().executor().execute(new ErrorDelivery(this, e, callback));
  }

}
