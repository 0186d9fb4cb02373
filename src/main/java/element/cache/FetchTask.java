/*
 * Runs on the service executor and asks the entry's cache for its element through fireEvent,
 * passing a FetchListener that routes the answer back to the same entry and callback.
 */
package element.cache;

import action.ElementAction;
import action.ElementCallback;

class FetchTask implements Runnable {
  final ElementFetchCallback owner;
  private final ElementAction action;
  private final ElementCallback callback;

  FetchTask(final ElementFetchCallback owner, final ElementAction action, final ElementCallback callback) {
    this.owner = owner;
    this.action = action;
    this.callback = callback;
  }

  @Override
  public void run() {
    owner.entry.cache.fireEvent(action, owner.entry.getKey(), new FetchListener(this, callback));
  }
}
