/*
 * Deferred call that re-runs TreeWalker.enqueueItems for one element when the shared throttle
 * drains.
 */
package walk;

import app.element.Element;

class ResumeTask implements Runnable {
    final TreeWalker walker;
    private final Element item;

    ResumeTask(TreeWalker walker, Element item) {
        this.walker = walker;
        this.item = item;
    }

    public void run() {
        walker.enqueueItems(item);
    }
}
