/*
 * Worker for a Session's task queue: each queued object is cast to EventfulTask and run.
 */
package app.command;

import app.scheduling.QueueWorker;

class SessionTaskRunner extends QueueWorker {

  final Session session;

  SessionTaskRunner(Session session, String threadName) {
    super(threadName);
    
    this.session = session;
  }

  protected void runTask(EventfulTask task) {
    task.run();
  }


  protected void process(Object task) {
    runTask((EventfulTask) task);
  }

}
