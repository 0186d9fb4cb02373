/*
 * Final step of a failed asynchronous load: on the service executor it records the error in the
 * originating cache entry, unless that entry already holds a result, and then passes the entry to
 * the callback.
 */
package element.cache;

import action.ElementCallback;
import com.lanladex.domain.meta.exception.ElementException;

class ErrorDelivery implements Runnable {
  final private ElementException error;
  final private ElementCallback callback;
  final FetchListener owner;

  ErrorDelivery(final FetchListener owner, final ElementException error, final ElementCallback callback) {
    this.owner = owner;
    this.error = error;
    this.callback = callback;
  }

  @Override
  public void run() {
    owner.task.owner.entry.setError(error);
    callback.onLoaded(owner.task.owner.entry);
  }
}
