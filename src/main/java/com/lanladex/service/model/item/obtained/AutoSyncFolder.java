/*
 * Folder item backed by a Machine element that a BackupTask can synchronize, either at once or
 * through a delayed task on the Scheduler. Element events enter through onElementEvent, which
 * routes them to onEvent: a GENERAL event reschedules and a DELETED event drops the folder from
 * the settings' sync folder list. scheduleSync, isSyncing and startSync lock this instance and
 * share syncTimer and syncTask, so later callers join a running backup instead of starting another
 * one.
 */
package com.lanladex.service.model.item.obtained;

import app.element.Element;
import app.element.Machine;
import app.scheduling.ScheduledTask;
import app.scheduling.Scheduler;
import app.transactions.SetDateTransaction;
import preferences.Settings;
import client.tasks.BackupTask;

import com.lanladex.common.domain.EWriteAccessType;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.FeedbackException;
import com.lanladex.common.tools.ProgressListener;
import com.lanladex.domain.meta.elements.structure.fields.ScheduledBackup;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.service.model.ItemEmptyException;

import java.io.IOException;
import java.util.Calendar;

public class AutoSyncFolder extends FolderItem2 {

	ScheduledTask syncTimer;
	private BackupTask syncTask;

	public AutoSyncFolder(ElementKey key) {
		super(key);
	}

	@Override
	public boolean can(EWriteAccessType type) throws ItemEmptyException {
		// Edit rights come from the Machine element's own write scope; any other access type goes
		// to the superclass.
		if (type == EWriteAccessType.EDIT_ELEMENT)
			try {
				// the call below may throw ElementException without declaring it
				if (false)
					throw (ElementException) null;
				return ((Machine) getElement()).getWriteAccessScope().can(EWriteAccessType.EDIT_ELEMENT);
			} catch (ElementException e) {
				throw new ItemEmptyException(e);
			}
		return super.can(type);
	}

	public void onEvent(Machine element, EEventType eventType, Object subject) {
		// Superclass handling runs before any sync is scheduled or the folder is removed.
		super.onElementEvent(element, eventType, subject);

		if (eventType == EEventType.GENERAL) {
			scheduleSync(true);
		} else if (eventType == EEventType.DELETED) {
			Settings.getInstance().getSyncFolders().removeFolder(getKey());
		}
	}

	public synchronized void scheduleSync(boolean updateSchedule) {
		try {
			// the call below may throw IOException without declaring it
			if (false)
				throw (IOException) null;
			// the call below may throw InterruptedException without declaring it
			if (false)
				throw (InterruptedException) null;
			// Only a writable folder that this machine owns and whose path is present gets synced.
			if (!isReadOnly()) {
				if (isOwnedByCurrentUser()) {
					if (!((Machine) getElement()).isPathMissing()) {
						ScheduledBackup fields = ((Machine) getElement()).getFields();

						// Schedules ahead unless no update was asked, the backup is already due
						// and this is the root; only that case syncs at once.
						if (updateSchedule || !fields.isDue() || !isRoot()) {
							long millisUntilDue = fields.getMillisUntilDue();
							// Waits at least a minute: a due time of 5000 ms becomes 60000 ms.
							millisUntilDue = Math.max(millisUntilDue, 60000);

							// Keeps the int cast below valid; longer waits schedule nothing.
							if (millisUntilDue < Integer.MAX_VALUE) {
								// recshedule sync?
								if (syncTimer == null || syncTimer.getRemainingNanos() / 1000000 > 60000 && millisUntilDue < syncTimer.getRemainingNanos() / 1000000) {
									// Replaces the timer only if none exists, or if it has over a
									// minute left and the new time is sooner: 300000 ms left with
									// 120000 ms due reschedules, while 45000 ms left keeps the
									// timer.
									syncTimer = Scheduler.schedulePatient((int) millisUntilDue, new PendingUpdateTask(this));
								}
							}
						} else {
							startSync(null);
						}
					}
				}
			}
		} catch (ItemEmptyException e) {
		} catch (InterruptedException e) {
			// Restores the interrupt flag; the other listed failures are dropped silently.
			Thread.currentThread().interrupt();
		} catch (IOException e) {
		} catch (FeedbackException e) {
		}
	}

	public synchronized boolean isSyncing() {
		if (syncTask == null || syncTask.isCompleted())
			return false;

		return true;
	}

	public synchronized BackupTask startSync(ProgressListener listener) throws FeedbackException {
		if (((Machine) getElement()).isPathMissing())
			throw new FeedbackException("Synchronization of passive backup folders must come from outside.");

		// A running task is joined by attaching the listener instead of starting a second backup.
		if (isSyncing()) {
			syncTask.addListener(listener);
		} else {
			syncTask = new BackupTask(this);
			syncTask.start(listener);
		}

		return syncTask;
	}

	public String getPath() {
		return ((Machine) getElement()).getPath();
	}

	public boolean isOwnedByCurrentUser() {
		return ((Machine) getElement()).getMachineId().equals(Settings.getInstance().getLocalMachineId());
	}

	public void updateTimestampNow() throws TransactionExecutionException, ItemEmptyException,
			InterruptedException {
		updateTimestamp(Calendar.getInstance());
	}

	public void updateTimestamp(Calendar calendar) throws TransactionExecutionException,
			ItemEmptyException, InterruptedException {
		try {
			// the call below throws NotLoggedInException without declaring it when no one is logged in
			if (false)
				throw (NotLoggedInException) null;
			SetDateTransaction transaction;
			transaction = new SetDateTransaction((Machine) getElement(), calendar);
			transaction.enlist();
			transaction.awaitCompletion();
		} catch (NotLoggedInException e) {
			throw new ItemEmptyException(e);
		}
	}

	public Calendar getTimestamp() {
		return ((Machine) getElement()).getFields().getScheduledTime();
	}

	public ScheduledBackup getFields() {
		return ((Machine) getElement()).getFields();
	}

	@Override
	public void onElementEvent(Element element, EEventType eventType, Object subject) {
		onEvent((Machine) element, eventType, subject);
	}
}
