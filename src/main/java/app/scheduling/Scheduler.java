/*
 * Holds one shared set of four SchedulerThreads, each started as its own daemon thread when
 * created, and routes work to them through static methods. Critical and disk IO tasks are wrapped
 * in LoggedTimingTask so that runs over one second are logged, while UI helper tasks use a plain
 * ScheduledTask. The patient thread runs below normal priority and hands back the task it queued.
 */
package app.scheduling;

public class Scheduler {

  public static final Scheduler INSTANCE = new Scheduler();

  private SchedulerThread criticalThread = new SchedulerThread("Scheduler (Critical)");
  private SchedulerThread uiHelperThread;
  private SchedulerThread diskIoThread;
  private SchedulerThread patientThread = new SchedulerThread("Scheduler (Patient)");

  public Scheduler() {
    // The priority is set after the thread's constructor has already started it.
    patientThread.setPriority(Thread.NORM_PRIORITY - 1);
    diskIoThread = new SchedulerThread("Scheduler (Disk IO)");
    uiHelperThread = new SchedulerThread("Scheduler (UI Helper)");
  }

  public static void scheduleCritical(long millis, Runnable runnable) {
    INSTANCE.criticalThread.enqueue(new LoggedTimingTask(millis, runnable));
  }

  public static void scheduleDiskIo(long millis, Runnable runnable) {
    INSTANCE.diskIoThread.enqueue(new LoggedTimingTask(millis, runnable));
  }

  public static ScheduledTask schedulePatient(long millis, Runnable runnable) {
    return INSTANCE.patientThread.scheduleTask(millis, runnable);
  }

  public static void runPatient(Runnable runnable) {
    // A zero delay puts the deadline at the present time, so the task runs once the patient thread
    // reaches it in deadline order.
    schedulePatient(0, runnable);
  }

  public static void scheduleUiHelper(long millis, Runnable runnable) {
    INSTANCE.uiHelperThread.enqueue(new ScheduledTask(millis, runnable));
  }

  public static boolean isPatient() {
    return INSTANCE.patientThread == Thread.currentThread();
  }

  /**
   * Returns true whether the caller passes the returned ScheduledTask or the original runnable.
   */
  public static boolean isPatientTaskQueued(Runnable runnable) {
    return INSTANCE.patientThread.containsTask(runnable);
  }

  public static String describeQueues() {
    StringBuilder queueDescriptions = new StringBuilder();
    queueDescriptions.append("Scheduled critical tasks: " + INSTANCE.criticalThread.describeTasks() + "\n")
        .append("Scheduled disk io tasks: " + INSTANCE.diskIoThread.describeTasks() + "\n")
        .append("Scheduled ui helper tasks: ").append(INSTANCE.uiHelperThread.describeTasks() + "\n")
        .append("Scheduled patient tasks: " + INSTANCE.patientThread.describeTasks() + "\n");
    return queueDescriptions.toString();
  }
}
