/*
 * Runs ScheduledTasks one after another on its own daemon thread, which the constructor starts, in
 * deadline order from a priority queue guarded by this object's monitor. enqueue wakes the thread
 * only when the new task becomes the earliest. run sleeps until the head is within 20 ms of its
 * deadline, then polls it and runs it outside the lock.
 */
package app.scheduling;

import com.lanladex.common.tools.ArrayUtil;

import java.util.Iterator;
import java.util.PriorityQueue;

public class SchedulerThread extends Thread {

  private static final long SLEEP_MAX_PRECISION_NANOS = 20 * 1000 * 1000;

  private PriorityQueue tasks = new PriorityQueue();
  private ScheduledTask currentTask;
  private boolean running = true;

  public SchedulerThread(String name) {
    super(name);
    setDaemon(true);
    start();
  }

  public synchronized boolean containsTask(Runnable runnable) {
    Iterator it = tasks.iterator();
    while (it.hasNext()) {
      if (((ScheduledTask) it.next()).matches(runnable)) {
        return true;
      }
    }
    return false;
  }

  public ScheduledTask scheduleTask(long millis, Runnable runnable) {
    ScheduledTask task = new ScheduledTask(millis, runnable);
    enqueue(task);
    return task;
  }

  public synchronized void enqueue(ScheduledTask task) {
    if (!running) {
      return;
    }
    ScheduledTask next = (ScheduledTask) tasks.peek();
    tasks.offer(task);
    // A later deadline needs no wake-up, because the timed wait already targets an earlier head.
    if (next == null || task.compareDeadline(next) < 0) {
      notifyAll();
    }
  }

  public ScheduledTask getCurrentTask() {
    return currentTask;
  }

  public void run() {
    try {
      while (running && !isInterrupted()) {
        long sleepTime;
        currentTask = null;
        synchronized (this) {
          ScheduledTask nextTask = (ScheduledTask) tasks.peek();
          sleepTime = 0;
          while (nextTask == null
              || (sleepTime = nextTask.getRemainingNanos()) > SLEEP_MAX_PRECISION_NANOS) {
            // Nanoseconds are converted to milliseconds. With no task, sleepTime starts at 0 and
            // wait(0) waits until notified. A head due in 150 ms gives wait(150), while one due in
            // 15 ms runs at once.
            wait(sleepTime / 1000000);
            nextTask = (ScheduledTask) tasks.peek();
          }
          currentTask = (ScheduledTask) tasks.poll();
          if (tasks.isEmpty()) {
            notifyAll();
          }
        }
        currentTask.run();
      }
    } catch (InterruptedException ex) {
      interrupt();
    } finally {
      synchronized (this) {
        tasks.clear();
        notifyAll();
      }
    }
  }

  public String describeTasks() {
    synchronized (this) {
      return ArrayUtil.collectionToString(tasks);
    }
  }
}
