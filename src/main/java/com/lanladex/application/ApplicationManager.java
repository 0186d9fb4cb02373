/*
 * Process-wide singleton that tracks the program's lifecycle. It installs itself as the default
 * uncaught-exception handler, stores the first fatal error as the shutdown cause and notifies the
 * registered listeners. It also offers a timed pause that waitUntilReady blocks on, and holds
 * tasks until an application is set and markFinished has been called. Once a cause is stored,
 * isRunning stays false for good; shutdownWith sets it and is reached from uncaughtException,
 * shutdown and handleFatal.
 */
package com.lanladex.application;

import app.logging.ErrorReporter;
import app.scheduling.Scheduler;
import app.scheduling.ShutdownListener;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.exception.FriendlyShutdownRuntimeException;
import com.lanladex.common.tools.MonotonicClock;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Simple singleton implementation that manages
 * the complete notification cycle for the common
 * application interface.
 *
 */
public class ApplicationManager implements Thread.UncaughtExceptionHandler {
	/**
	 * Eager creation runs the constructor, including the handler check, when the class is first
	 * used.
	 */
	private static final ApplicationManager INSTANCE = new ApplicationManager ();

    private Application application;
    private boolean finished = false;
    /**
     * Zero means no pause is active.
     */
    private long pauseUntil = 0;
    private ApplicationRuntimeException fatalError;
    private final ArrayList shutdownListeners = new ArrayList ();
    
    /**
     * Becomes null once the tasks have been flushed; from then on runWhenReady schedules directly.
     */
    private ArrayList pendingTasks = new ArrayList ();

    private ApplicationManager () {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler ();
        // The manager replaces the existing handler only if there is none or its class's simple
        // name is "ThreadKiller"; otherwise it keeps that handler and prints a warning.
        if (handler == null || handler.getClass ().getSimpleName ().equals ("ThreadKiller")) {
            Thread.setDefaultUncaughtExceptionHandler (this);
        }
        else {
            System.out.println ("Warning, uncaught exception handler already set on Base initialization: " + Thread.getDefaultUncaughtExceptionHandler ());
        }
    }
    
    public void pauseFor (int ms) {
    	// Example: with elapsed time 5000 and ms 300, pauseUntil becomes 5300.
    	pauseUntil = MonotonicClock.elapsedMillis () + ms;
    }
    
    public boolean isPauseElapsed () {
    	// The deadline is reset to 0 once it is reached, so later calls take the fast path.
    	if (pauseUntil == 0) {
    		return true;
    	}
    	else {
    		if (MonotonicClock.elapsedMillis () >= pauseUntil) {
    			pauseUntil = 0;
    			return true;
    		}
    		else {
    			return false;
    		}
    	}
    }
    
    /**
     * the given listener will be called with the fatal shutdown in case one occurs.
     * if the shutdown has already happened, it is called immediately.
     */
    public void registerShutdownListener (ShutdownListener listener) {
    	ApplicationRuntimeException recorded;
    	// The check and the add happen under the lock that shutdownWith uses to set the cause. A
    	// listener is therefore either in the list before the cause is set, or is called below
    	// with the recorded cause.
    	synchronized (this) {
			if (isRunning ()) {
				shutdownListeners.add (listener);
				return;
			}
			else {
				recorded = fatalError;
			}
		}
    	// something had already failed
    	assert recorded != null;
    	listener.shutdown (recorded);
    }
    
    /**
     * blocks until the pause set by pauseFor has elapsed. an interruption is rethrown
     * unchecked.
     */
	public void waitUntilReady () {
		try {
			// When no pause is active, the method returns without taking the lock.
			if (!isPauseElapsed ()) {
				synchronized (this) {
					while (!isPauseElapsed ()) {
						// The wait is capped at the remaining time and is at least 1 ms, because
						// wait(0) would block until notified. The loop re-checks the deadline
						// after each wake-up.
						wait (Math.max (1, pauseUntil - MonotonicClock.elapsedMillis ()));
					}
				}
			}
		}
		catch (InterruptedException exc) {
			// sneakyThrow never returns; it throws the InterruptedException unwrapped even though
			// the method declares no checked exception.
			throw sneakyThrow (exc);
		}
	}
	
    public void uncaughtException (Thread t, Throwable throwable) {
        // A ThreadDeath is ignored. Any other throwable is printed and wrapped together with its
        // thread, unless it already is an ApplicationRuntimeException, and then becomes the
        // shutdown cause.
        if (!(throwable instanceof ThreadDeath)) {
            throwable.printStackTrace ();
            ApplicationRuntimeException re;
            if (throwable instanceof ApplicationRuntimeException) {
                re = (ApplicationRuntimeException) throwable;
            }
            else {
                re = new ApplicationRuntimeException (t, throwable);
            }
            shutdownWith (re);
        }
    }
    
    /**
     * returns false once a shutdown has been triggered, either by an error or on request.
     */
    public boolean isRunning () {
		if (fatalError == null) { // != null means not running
			return true;
		}
		else {
			return false;
		}
    }

    /**
     * True while the program runs and its store of other machines' fragments is open; only then
     * are put and get requests for fragments served.
     */
    public boolean isStorageEnabled () {
		// Settings is named in full here. The checks run in order, so getInstance is only called
		// after isInitialized returns true.
		return isRunning () && preferences.Settings.isInitialized ()
				&& preferences.Settings.getInstance ().getStorageConnection ().isStorageOpen ();
    }

    /**
     * throws exception if an application has been registered already.
     */
    public void checkNotInitialized () {
    	// Callers must hold the instance lock.
    	assert Thread.holdsLock (this);
    	if (application != null) {
    		throw new ApplicationRuntimeException (application + " is already initialized");
    	}
    }
    
    public void setApplication (Application app) {
    	assert Thread.holdsLock (this);
    	assert application == null;
    	application = app;
    	// If markFinished has already run, this call releases the queued tasks.
    	runPendingTasksIfReady ();
    }
    
    private Application getApplicationOrThrow () {
        if (application == null) {
        	throw new ApplicationRuntimeException ("No application registered");
        }
        else {
            return application;
        }
    }

    public static boolean hasApplication () {
		return getInstance ().application != null;
    }    

    public static Application getApplication () {
        return getInstance ().getApplicationOrThrow ();
    }
    
    public synchronized void markFinished () {
    	finished = true;
    	runPendingTasksIfReady ();
    }
    
    private synchronized void runPendingTasksIfReady () {
    	// Tasks flush only once and only while running. Both an application and finished are
    	// needed, so whichever of setApplication and markFinished comes second triggers the flush.
    	if (pendingTasks == null || !isRunning () || !hasApplication ()) {
    		return;
    	}
    	if (!finished) {
    		return;
    	}
    	for (Iterator it = pendingTasks.iterator (); it.hasNext (); ) {
    		Runnable r = (Runnable) it.next ();
    		// Each task is handed to the scheduler with delay 0 instead of running here, so none
    		// of them executes while this lock is held.
    		Scheduler.scheduleCritical (0, r);
    	}
    	pendingTasks = null;
    }
    
    public synchronized void runWhenReady (Runnable r) {
    	if (pendingTasks == null) {
    		Scheduler.scheduleCritical (0, r);
    	}
    	else {
	    	pendingTasks.add (r);
    	}
    }

    public static void shutdown () {
		// Passes false, while UpdateFinishListener passes true when it restarts after an update.
		getInstance ().shutdownWith (new FriendlyShutdownRuntimeException (false));
    }

    public static void handleFatal (Throwable exc) {
    	if (exc instanceof ApplicationRuntimeException) {
    		getInstance ().shutdownWith ((ApplicationRuntimeException) exc);
    	}
    	else {
    		getInstance ().shutdownWith (new ApplicationRuntimeException (exc));
    	}
    }
    
    // warning triggered from multiple threads
    private void shutdownWith (ApplicationRuntimeException exc) {
		try {
			synchronized (this) {
				// Only the first cause is kept; later calls return without notifying the listeners
				// again.
				if (!isRunning ()) {
					return;
				}
				assert exc != null;
				fatalError = exc;
			}
			// Listeners are called outside the lock, newest first. A listener that throws is
			// reported, and the rest still run.
			for (int i = shutdownListeners.size () - 1; i >= 0; i--) {
				try {
					ShutdownListener sl = (ShutdownListener) shutdownListeners.get (i);
					sl.shutdown (exc);
				}
				catch (Throwable t) {
					ErrorReporter.reportErrorWithComment ("Error during shutdown", t);
				}
			}
		}
		catch (Throwable t) {
			ErrorReporter.reportError (t);
			try {
				Thread.sleep (2000);
			}
			catch (InterruptedException iexc) {
				Thread.currentThread ().interrupt ();
			}
		}
    }

	public static ApplicationManager getInstance () {
		return INSTANCE;
	}

	/**
	 * Returns null while the program is still running.
	 */
	public ApplicationRuntimeException getFatalError () {
		return fatalError;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings ("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow (Throwable thrown) throws T {
		// The cast to T is unchecked at run time, so the original throwable propagates unchanged.
		throw (T) thrown;
	}
}
