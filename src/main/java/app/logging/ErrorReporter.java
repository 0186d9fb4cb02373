/*
 * Sets up the JVM's root logger when the class loads and sends error reports through a
 * LoggingService that is created on first use. Reports from the report methods pass through
 * canReportNow, which limits how many go out. sendReport then prepends environment details and
 * hands each entry to submitReport. Severe records logged anywhere else reach ReportingLogHandler,
 * which submits them directly; the [SENT] prefix that sendThreadReport writes keeps its own log
 * line from being submitted a second time. The thread-dump methods group all live threads by their
 * top stack frame and can send the result as a report too.
 */
package app.logging;

import com.lanladex.application.ApplicationManager;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.tools.MonotonicClock;
import com.lanladex.common.tools.FormatUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Date;
import java.text.DateFormat;
import java.util.Map;
import java.util.Set;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import logging.LogEntry;
import logging.LoggingService;
import status.page.LogPage;
import status.page.TracePage;
import app.scheduling.Scheduler;
import config.LocalTestConfig;
import queue.SharedQueue;

public class ErrorReporter {

    /**
     * Set in the first static block, because initLogging and initReporting attach every handler to
     * it and so need it assigned first.
     */
    private static Logger rootLogger;
    private static Log log;

    /**
     * Wall-clock start time, used only for the uptime line in buildEnvironmentInfo.
     */
    private static final long startTime;

    /**
     * Created on first use by getReporter and shared by every later submission.
     */
    private static LoggingService reporter;

    /**
     * Rate-limit state, read and written by canReportNow under the class lock; windowStart is
     * first set in initLogging.
     */
    private static int reportCount;
    private static long windowStart;



    /**
     * Replaces every root handler. Console output is added only when lanladex.debug is set or local
     * testing is on. A file handler is added when lanladex.logfile names a path. The reporting
     * handler is always added last. An invalid lanladex.debug value falls back to INFO.
     */
    private static void initLogging () {
        try {
            final ShortLogFormatter formatter = new ShortLogFormatter();
            // Starts the first rate-limit window when logging is configured, so the first reset is
            // measured from class loading.
            windowStart = MonotonicClock.elapsedMillis();
            final String lanladexDebugStr = System.getProperty ("lanladex.debug");
            Level level;
            try {
                level = (lanladexDebugStr == null) ? Level.INFO : Level.parse (lanladexDebugStr);
            } catch (final IllegalArgumentException e) {
                System.err.println ("Could not initialize debug output. " + lanladexDebugStr + " is no valid level.");
                level = Level.INFO;
            }

            // Loggers without their own level inherit this one, so a console handler at Level.ALL
            // still shows only records at this level or above.
            rootLogger.setLevel (level);

            // Drops whatever handlers the root logger already had, such as the console handler
            // from the JDK's default logging configuration; getHandlers returns an array, so
            // removing inside the loop does not disturb the iteration.
            for (final Handler handler : rootLogger.getHandlers()) {
                rootLogger.removeHandler (handler);
            }

            if (lanladexDebugStr != null || LocalTestConfig.ENABLED) {
                try {
                    final ConsoleLogHandler consoleHandler = new ConsoleLogHandler (formatter, Level.ALL);
                    rootLogger.addHandler (consoleHandler);
                } catch (final IllegalArgumentException e) {
                    System.err.println ("Could not initialize debug output. " + lanladexDebugStr + " is no valid level.");
                }
            }

            final String lanladexLogStr = System.getProperty ("lanladex.logfile");
            if (lanladexLogStr != null) {
                try {
                    final FileHandler fileHandler = new FileHandler (lanladexLogStr);
                    fileHandler.setLevel (Level.ALL);
                    fileHandler.setFormatter (new SimpleFormatter());
                    rootLogger.addHandler (fileHandler);
                } catch (final IOException e) {
                    // A log file that cannot be opened aborts setup: the runtime exception escapes
                    // the static initializer and the class fails to initialize.
                    throw new ApplicationRuntimeException (e);
                }
            }

            // This handler submits severe records itself, so those reports do not go through
            // canReportNow.
            final ReportingLogHandler reportingHandler = new ReportingLogHandler();
            rootLogger.addHandler (reportingHandler);
        } catch (final SecurityException se) {
            se.printStackTrace();
        }
    }

    private static void initReporting() {
        // The log page is added as a root handler and is also queued on the shared queue, together
        // with a new trace page.
        final LogPage page = new LogPage (100);
        rootLogger.addHandler (page);
        SharedQueue.getInstance().enqueue (page);
        SharedQueue.getInstance().enqueue (new TracePage());
    }

    public static Logger getLogger() {
        // Threads in the same thread group share one logger, named after the group with a leading
        // dot; no handlers are added to it here, so its records reach the root handlers set up
        // above.
        return Logger.getLogger ("." + Thread.currentThread().getThreadGroup().getName());
    }

    public static void reportError (final Throwable ex) {
        reportThreadError (Thread.currentThread(), ex, false);
    }

    public static void reportErrorWithComment (final String message, final Throwable throwable) {
        sendThreadReport (Thread.currentThread(), throwable, message, false);
    }

    public static void reportThreadError (final Thread thread, final Throwable ex, final boolean waitForTransmissionToFinish) {
        sendThreadReport (thread, ex, null, waitForTransmissionToFinish);
    }

    public static void sendThreadReport (final Thread thread, final Throwable ex, final String comment, final boolean waitForTransmissionToFinish) {
        // Logged locally on every call, before the rate limit, so reports that are dropped still
        // appear in the local log.
        log.error (comment, ex);
        if (canReportNow()) {
            try {
                // Report text is an optional comment line, followed by the wrapped stack trace and
                // the thread name from describeException.
                final String txt = ((comment == null) ? "" : ("Comment: " + comment + "\n")) + describeException (thread, ex);
                // The [SENT] prefix makes ReportingLogHandler skip this severe record, which it
                // would otherwise submit a second time.
                getLogger().severe ("[SENT]\n" + txt);
                String subject;
                // The subject is the comment, or the exception class name when there is none, cut
                // to 100 characters; a 130-character comment keeps its first 100.
                if (comment == null) {subject = ex.getClass().getName();} else {subject = comment;}
                if (subject.length() > 100) {subject = subject.substring (0, 100);}
                sendReport (subject, txt, waitForTransmissionToFinish);
            } catch (final Throwable throwable) {
                log.warn ("Could not report " + ex + " because of " + throwable, throwable);
            }
        }
    }

    public static void reportSampled (final Throwable throwable, final String comment, final int interval) {
        // Samples by clock, not by count: a call reports only when the current millisecond value
        // is a multiple of interval, so with 1000 only calls that land on a whole second report.
        // interval must be positive; zero throws ArithmeticException.
        if (System.currentTimeMillis() % interval == 0L) {
            reportErrorWithComment (comment, throwable);
        }
    }

    public static void reportMessage (final String message) {
        // The full message becomes the comment and so the subject, cut to 100 characters; the
        // synthetic exception keeps only the first 50 characters, so a 120-character message gives
        // it a 50-character one.
        reportErrorWithComment (message, new Exception (message.substring (0, (message.length() > 50) ? 50 : message.length())));
    }

    /**
     * Lets the first ten calls through. After that, a call passes only once more than 7,200,000
     * monotonic-clock units have passed since windowStart; that call opens a new window with the
     * count at 1, so nine more pass at once. Refused calls do not count. Example: ten reports
     * right after start are allowed, an eleventh shortly after is refused, and the first call past
     * the limit starts the next window.
     */
    private static synchronized boolean canReportNow() {
        if (reportCount < 10) {
            ++reportCount;
            return true;
        }
        final long now = MonotonicClock.elapsedMillis();
        if (now - windowStart > 7200000L) {
            windowStart = now;
            reportCount = 1;
            return true;
        }
        return false;
    }

    public static void sendReport (final String subject, final String message, final boolean waitForTransmissionToFinish) {
        try {
            // Every report body starts with the environment block, followed by the caller's
            // message.
            final LogEntry report = new LogEntry (subject, buildEnvironmentInfo() + message);
            if (waitForTransmissionToFinish) {report.markAcknowledged();}
            submitReport (report, 5000);
        } catch (final Throwable throwable) {
            log.warn ("Could not report " + subject + " because of " + throwable, throwable);
        }
    }

    public static synchronized LoggingService getReporter() {
        // Created lazily under the class lock, so concurrent first calls share one service.
        if (reporter == null) {
            reporter = new LoggingService (true);
        }
        return reporter;
    }

    public static void submitReport (final LogEntry entry, final int timeout) {
        // A new ReportFlushTask goes with each entry handed to the reporter.
        final ReportFlushTask future = new ReportFlushTask();
        getReporter().handle (future, entry);
    }

    public static String describeException (final Thread sourceThread, final Throwable originalException) {
        // A null throwable gives a fixed placeholder text instead of a trace.
        if (originalException == null) {
            return "No Problem";
        }
        final Thread targetThread = (sourceThread == null) ? Thread.currentThread() : sourceThread;
        // Wrapping adds a trace from this call site on top, and the original trace follows as its
        // cause.
        final Exception wrappedException = new Exception (originalException);
        String errorReport = "Exception: " + stackTraceToString (wrappedException);
        errorReport = errorReport + "\nThread: " + targetThread.getName();
        return errorReport;
    }

    public static String stackTraceToString (final Throwable throwable) {
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        final PrintStream ps = new PrintStream (os);
        throwable.printStackTrace (ps);
        // Walks the cause chain and prints each cause's full trace after a dashed separator; the
        // loop stops at a null cause or at a throwable that names itself as its cause. For a
        // wrapper around A caused by B, the output is wrapper, separator, A, separator, B.
        for (Throwable e = throwable; e != e.getCause() && e.getCause() != null;) {
            ps.println ("\n--------------------------------------------\n");
            e = e.getCause();
            e.printStackTrace (ps);
        }
        ps.flush();
        // Decoded with the platform default charset, the same one the PrintStream used to encode.
        return new String (os.toByteArray());
    }

    public static String buildEnvironmentInfo() {
        // The date uses the MEDIUM style (constant 2) of the default locale and takes its time
        // from ClockSync.getTimeMillis, not System.currentTimeMillis.
        final String date = "Date:\t" + DateFormat.getDateInstance (2).format (new Date (com.lanladex.common.data.ClockSync.getTimeMillis()));
        final String os = "OS:\t" + System.getProperty ("os.name") + " " + System.getProperty ("os.version") + "\tJava: " + System.getProperty ("java.version") + "\t" + System.getProperty ("java.vendor");
        String assertions = "Assertions active: ";
        boolean assertionsOn = false;
        // The assignment runs only when assertions are enabled for this class, so the flag
        // reflects the JVM setting; when they are off, the line ends after the colon.
        assert assertionsOn = true;
        if (assertionsOn) {
            assertions += "yes";
        }
        final Runtime runtime = Runtime.getRuntime();
        String memory = "Memory:\t" + FormatUtils.formatBytes (runtime.maxMemory()) + " max\t" + FormatUtils.formatBytes (runtime.freeMemory()) + " free\t" + FormatUtils.formatBytes (runtime.totalMemory()) + " total";
        String ips = "Local Host:\t";
        try {
            ips += InetAddress.getLocalHost();
        } catch (final UnknownHostException e) {
            ips += e.getMessage();
        }
        // Uptime is measured on the wall clock from class loading.
        final String uptime = "Running for: " + FormatUtils.formatTimeSpan (System.currentTimeMillis() - ErrorReporter.startTime);
        String compilation;
        String app;
        if (ApplicationManager.hasApplication()) {
            compilation = ApplicationManager.getApplication().getApplicationInfo().getCompilationName();
            // Without a compilation name, the OS line decides: if it contains "mac" in any case, a
            // fixed Mac build name is used; otherwise "???" is used.
            if (compilation == null) {
                compilation = (os.toLowerCase().contains ("mac")) ? "LanladexMAC" : "???";
            }
            compilation = "Build: " + compilation + " " + ApplicationManager.getApplication().getApplicationInfo().getVersion();
            app = "App:\t" + (ApplicationManager.hasApplication() ? ApplicationManager.getApplication() : "?");
            compilation = "\r\n" + compilation + "\r\n" + app;
        } else {
            // Without an application, this marker is all that comes before the location.
            compilation = "No Application\r\n";
        }
        final String location = "Wiedikon C";
        // Line order: build and app, a fixed location string, date, OS, memory, assertions, local
        // host, uptime.
        return compilation + ", " + location + "\r\n" + date + "\r\n" + os + "\r\n" + memory + "\t\n" + assertions + "\t\n" + ips + "\t\n" + uptime + "\t\n";
    }

    public static String dumpThreadStacks (final boolean sendMessage) {
        // Prints to standard output and includes waiting and parked threads.
        return dumpThreads (sendMessage, true);
    }

    public static String dumpThreads (final boolean sendMessage, final boolean printInfo) {
        return dumpAllThreads (sendMessage, printInfo, true, true);
    }

    public static String dumpAllStackTraces() {
        // Writes one brief line per live thread, then the scheduler's queue description; nothing
        // is printed to the console or sent.
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        final PrintStream out = new PrintStream (os);
        final Map<Thread, StackTraceElement[]> traces = Thread.getAllStackTraces();
        for (final Map.Entry<Thread, StackTraceElement[]> me : traces.entrySet()) {
            final Thread thread = me.getKey();
            try {
                printThreadBrief (thread, me.getValue(), out);
            } catch (final NullPointerException ne) {
                ne.printStackTrace();
            }
        }
        String info = new String (os.toByteArray());
        info += Scheduler.describeQueues();
        return info;
    }

    public static String dumpAllThreads (final boolean sendMessage, final boolean printInfo, final boolean reportIfWaiting, final boolean reportIfParked) {
        // Threads are sorted into three buffers by the method name of their top frame. The result
        // lists working threads first, then waiting, then parked, followed by the scheduler
        // queues. Working threads are always included; the flags only drop the other two groups.
        final Map traces = Thread.getAllStackTraces();
        final ByteArrayOutputStream workingStream = new ByteArrayOutputStream();
        final PrintStream workingOut = new PrintStream (workingStream);
        final ByteArrayOutputStream waitingStream = new ByteArrayOutputStream();
        final PrintStream waitingOut = new PrintStream (waitingStream);
        final ByteArrayOutputStream parkedStream = new ByteArrayOutputStream();
        final PrintStream parkedOut = new PrintStream (parkedStream);
        final Set<Map.Entry> entrySet = traces.entrySet();
        for (final Map.Entry<Thread, StackTraceElement[]> me : entrySet) {
            final Thread thread = me.getKey();
            try {
                if (thread != null) {
                    final StackTraceElement[] traceArr = me.getValue();
                    if (traceArr != null) {
                        // An empty stack gives an empty name, which matches neither group, so that
                        // thread counts as working.
                        final String lastMethod = (traceArr.length > 0) ? traceArr[0].getMethodName() : "";
                        // For example, a top method park goes to parked, sleep goes to waiting,
                        // and read goes to working.
                        if (isParkedMethod (lastMethod)) {
                            if (reportIfParked) {
                                printThread (thread, traceArr, parkedOut);
                            }
                        } else if (isWaitingMethod (lastMethod)) {
                            if (reportIfWaiting) {
                                printThread (thread, traceArr, waitingOut);
                            }
                        } else {
                            printThread (thread, traceArr, workingOut);
                        }
                    }
                }
            } catch (final NullPointerException ne) {
                ne.printStackTrace();
            }
        }
        String info = "";
        info += new String (workingStream.toByteArray());
        info += new String (waitingStream.toByteArray());
        info += new String (parkedStream.toByteArray());
        info += Scheduler.describeQueues();
        if (printInfo) {
            System.out.println (info);
        }
        if (sendMessage) {
            // Sent with waitForTransmissionToFinish set, and without going through the
            // canReportNow limit.
            sendReport ("Thread stacks", info, true);
        }
        return info;
    }

    private static boolean isParkedMethod (final String lastMethod) {
        // Suffix match on the top method name: threads parked on locks and threads blocked in
        // epoll or socket accept calls count as parked.
        return lastMethod.endsWith ("park") || lastMethod.endsWith ("epollWait") || lastMethod.endsWith ("accept0") || lastMethod.endsWith ("socketAccept");
    }

    private static boolean isWaitingMethod (final String lastMethod) {
        // Matches suffixes such as Object.wait or Thread.sleep.
        return lastMethod.endsWith ("wait") || lastMethod.endsWith ("sleep");
    }

    private static void printThread (final Thread thread, final StackTraceElement[] traceArr, final PrintStream out) {
        out.println ("Thread: " + thread.toString());
        for (final StackTraceElement te : thread.getStackTrace()) {
            out.print ("\tat " + te + "\r\n");
        }
        out.println ("\r\n--\r\n");
    }

    private static void printThreadBrief (final Thread thread, final StackTraceElement[] traceArr, final PrintStream out) {
        String output = "Thread " + thread.toString();
        // Keeps only the first frame that is native or comes from a class whose name starts with
        // java or sun. A thread blocked in a native socket read shows just that frame; if nothing
        // matches, only the thread is printed.
        for (final StackTraceElement te : thread.getStackTrace()) {
            if (te.isNativeMethod() || te.getClassName().startsWith ("java") || te.getClassName().startsWith ("sun")) {
                output = output + "\tat " + te;
                break;
            }
        }
        out.println (output);
    }

    static {
        // Must run before the block below, because initLogging reads rootLogger and initReporting
        // adds to it.
        ErrorReporter.rootLogger = Logger.getLogger ("");
        ErrorReporter.log = LogFactory.getLog (ErrorReporter.class);
        startTime = System.currentTimeMillis();
    }

    static {
        // Runs once when the class is first initialized, so the first use of any member also
        // installs the root handlers.
        initLogging();
        initReporting();
    }

}
