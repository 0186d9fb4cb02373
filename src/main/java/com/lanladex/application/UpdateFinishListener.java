/*
 * Reacts to a finished update by marking the application manager finished. It then passes null to
 * the status listener, or, when automatic restart applies, runs a once-per-second countdown on the
 * UI helper scheduler. The countdown restarts the program through a
 * FriendlyShutdownRuntimeException after more than 60 s of uninterrupted idle, restart-allowed
 * checks.
 */
package com.lanladex.application;

import app.scheduling.Scheduler;
import app.settings2.Settings;
import com.lanladex.application.resources.Messages;
import com.lanladex.common.exception.FriendlyShutdownRuntimeException;
import com.lanladex.common.tools.MonotonicClock;
import com.lanladex.loader.service.IFinishedListener;

class UpdateFinishListener implements IFinishedListener, Runnable {
	
	UpdateStatusListener statusListener;
	long restartRequestedAt;
	boolean restartOnUpdate;
	
	UpdateFinishListener (UpdateStatusListener statusListener, boolean restartOnUpdate) {
		this.statusListener = statusListener;
		this.restartOnUpdate = restartOnUpdate;
	}

	public void notifyUpdateFinished (Throwable t) {
		ApplicationManager.getInstance ().markFinished ();
		restartRequestedAt = MonotonicClock.elapsedMillis	();
		// Automatic restart applies only when restartOnUpdate, which comes from updater.isAdhoc(),
		// is false and the user's update settings ask for a restart.
		boolean selectedAutomatic = !restartOnUpdate && Settings.getInstance ().getSettings ().getUpdateSettings ().isRestartOnUpdate ();
		if (t == null && selectedAutomatic) {
			System.out.println ("Update completed, will automatically restart in 2mins when idle. Use 'setRestartOnUpdate' to change this.");
			run ();
		}
		else {
			showMessage (null);
		}
	}
	
	public void run () {
		long now = MonotonicClock.elapsedMillis ();
		if (statusListener.isPending ()) {
			if (ApplicationManager.hasApplication () && statusListener.isIdle () && statusListener.isRestartAllowed ()) {
				// Example: with the request at 10000 and now at 40000, diff is 30000 and the
				// countdown shows 30 s. Once diff passes 60000, the restart fires.
				long diff = now - restartRequestedAt;
				if (diff > 60 * 1000) {
					showMessage (Messages.getString ("Updater.now"));
					System.out.println ("Restarting now.");
					ApplicationManager.handleFatal (new FriendlyShutdownRuntimeException (true));
				}
				else {
					Scheduler.scheduleUiHelper (1000, this);
					showMessage (Messages.format ("Updater.timer", (60 * 1000 - diff) / 1000L));
				}
			}
			else {
				// If the program is not idle or a restart is not allowed, the start time is reset,
				// so the full minute begins again after the next successful check.
				restartRequestedAt = now;
				Scheduler.scheduleUiHelper (1000, this);
				showMessage (Messages.getString ("Updater.2mins"));
			}
		}
		else {
			// With nothing pending, the listener gets null and the method is not rescheduled.
			showMessage (null);
		}
	}
	
	private void showMessage (String s) {
		statusListener.displayMessage (s);
	}
}
