/*
 * Drives update checks. initialize uses the application info's initial updater, or, if there is
 * none, marks the manager finished and schedules run. run polls checkUpdate and reschedules itself
 * on the patient scheduler. When an updater is found, a finish listener built from the subclass's
 * status listener is attached, and this class schedules no further check.
 */
package com.lanladex.application;

import app.scheduling.Scheduler;
import com.lanladex.loader.service.AlreadyUptoDateException;
import com.lanladex.loader.service.IApplicationInfo;
import com.lanladex.loader.service.IUpdater;

import java.io.IOException;

public abstract class UpdateScheduler implements Runnable {
	private IApplicationInfo applicationInfo;
	
	public UpdateScheduler (IApplicationInfo applicationInfo) {
		this.applicationInfo = applicationInfo;
	}

	protected void initialize () {
		IUpdater updater = applicationInfo.getInitialUpdater ();
		if (updater == null) {
			// 150 * 2000 ms is 300000 ms, the 5 minutes in the comment.
			Scheduler.schedulePatient (150 * 2000, this); // 5mins
            // Without an updater no UpdateFinishListener is created to call markFinished, so it is
            // called here.
            ApplicationManager.getInstance ().markFinished ();
		}
		else {
	        startUpdate (updater);
		}
	}
	
	public void run () {
		try {
			IUpdater updater = applicationInfo.checkUpdate ();
			if (updater == null) {
				Scheduler.schedulePatient (6 * 60 * 60 * 1000, this); // 6*60mins
			}
			else {
		        startUpdate (updater);
			}
		}
		catch (IOException exc) {
			// A failed check is retried after 5 minutes instead of the usual 6 hours.
			exc.printStackTrace ();
			Scheduler.schedulePatient (150 * 2000, this); // 5mins
		}
		catch (InterruptedException exc) {
			// restore the interrupted state
			Thread.currentThread ().interrupt ();
		}
		catch (AlreadyUptoDateException exc) {
			// Treated the same as no update being found.
			Scheduler.schedulePatient (6 * 60 * 60 * 1000, this); // 6*60mins
		}
	}

	private void startUpdate (IUpdater updater) {
		// isAdhoc becomes restartOnUpdate, and a true value turns off the automatic countdown in
		// UpdateFinishListener.
		updater.setFinishedListener (new UpdateFinishListener (createStatusListener (updater), updater.isAdhoc ()));
	}
	
	protected abstract UpdateStatusListener createStatusListener (IUpdater updater);
}
