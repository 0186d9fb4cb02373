/*
 * Receives the stamp store's answer to a cache entry's load request. Failure is treated as a stamp
 * count of zero, and in either case a FetchTask carrying the entry, action and callback is queued
 * on the service executor.
 */
package element.cache;

import action.ElementAction;
import action.ElementCallback;
import com.lanladex.domain.meta.storage.database.stamp.StampListener;
import services.ServiceLocator;

class ElementFetchCallback implements StampListener {
  private final ElementAction action;
  private final ElementCallback callback;
  final CacheEntry entry;

  ElementFetchCallback(final CacheEntry entry, final ElementAction action, final ElementCallback callback) {
    this.entry = entry;
    this.action = action;
    this.callback = callback;
  }

  @Override
  public void onFailure() {
    onStamp(0);
  }

  @Override
  public void onStamp(final int bestStampCount) {
    ServiceLocator.services().executor().execute(new FetchTask(this, action, callback));
  }
}
