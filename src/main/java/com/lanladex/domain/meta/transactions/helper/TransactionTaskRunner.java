/*
 * Tracks the outcome of every access chunk of one file element and reschedules itself once all of
 * them have reported. Chunks report through addResult and addError. When the completed, deferred
 * and failed counts add up to the pending count, run is queued through Scheduler.runPatient. run
 * then either calls notifyFinished directly or enlists a transaction whose commit or failure
 * callback calls it.
 */
package com.lanladex.domain.meta.transactions.helper;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import app.element.FileElement;
import app.scheduling.Scheduler;
import app.transaction4.ListTransaction;
import cache2.DiskCache;
import chunk.Chunk;
import transaction2.TransactionListener;
import transaction3.AbstractTransaction;

import java.util.ArrayList;

public class TransactionTaskRunner implements TransactionListener, Runnable {
	FileElement context;
	private ArrayList pendingTasks, completedTasks;
	ArrayList deferredTasks;
	private ArrayList failedTasks;
	

	public TransactionTaskRunner(DiskCache cache, FileElement context) {
		this.context = context;
		completedTasks = new ArrayList();
		deferredTasks = new ArrayList();
		failedTasks = new ArrayList();
		// Gathers the pending chunks from the context and gives each one this runner and the
		// element's group key pair.
		pendingTasks = context.collectAccesses(true);
		for (Chunk chunk : (ArrayList<Chunk>) pendingTasks)
			chunk.applyTo(this, context.getGroupKeyPair());
	}

	public synchronized void addResult(Chunk chunk, boolean completed) {
		(completed ? completedTasks : deferredTasks).add(chunk);
		checkFinished();
	}

	public synchronized void addError(Chunk chunk, Exception e) {
		failedTasks.add(chunk);
		checkFinished();
	}

	private synchronized void checkFinished() {
		if (isFinished()) {
			Scheduler.runPatient(this);
		}
	}

	protected void notifyFinished() {
	}

	public final boolean isFinished() {
		// The runner is finished when the three counts match the pending count. For example, 3
		// pending chunks with 2 completed and 1 failed gives 3 == 3.
		if (completedTasks.size() + deferredTasks.size() + failedTasks.size() == pendingTasks.size())
			return true;
		return false;
	}

	@Override
	public void onCommit(AbstractTransaction ta) {
		notifyFinished();
	}

	@Override
	public void onFailure(AbstractTransaction ta, TransactionExecutionException e) {
		notifyFinished();
	}

	@Override
	public void run() {
		AbstractTransaction ta = null;
		try {
			if (false) throw (InterruptedException) null;
			// the calls below throw NotLoggedInException without declaring it
			if (false) {
				throw (NotLoggedInException) null;
			}
			// Re-reads the latest version of the element so that the check flag and meta lookups
			// below use its current state.
			context = (FileElement) context.getLatestVersion();
			if (deferredTasks.size() > 0 ||context.isCheckNeeded()) { //rebuild when tasks were deferred or the file needs a check
				if (deferredTasks.contains(context.getMeta(false).getAccess()) && context.getPendingMeta()!=null 	 && !deferredTasks.contains(context.getPendingMeta().getAccess())) {
					completedTasks.remove(context.getPendingMeta().getAccess()); //the pending meta's chunk counts as deferred when the current meta's chunk was deferred
					deferredTasks.add(context.getPendingMeta().getAccess());
				}
				// If every pending chunk was deferred (for example 3 of 3), a silent abort is run
				// on the parent for this element's key. Otherwise only the deferred chunks are
				// replayed in a ListTransaction.
				if (deferredTasks.size() >= pendingTasks.size()) {
					ta = new SilentAbortTransaction(this, context.getParent(),
							new ElementKey[] { context.getKey() }, null);
				} else {
					ta = new ListTransaction(context, deferredTasks);
				}
			}
		} catch (NotLoggedInException e) {
		} catch (ElementException e) {
		} catch (InterruptedException e) {
			// Restores the interrupt flag. Like the other caught errors, this leaves ta null, so
			// the finally block calls notifyFinished.
			Thread.currentThread().interrupt();
		} finally {
			if (ta == null)
				notifyFinished();
			else {
				// The listener is set before enlisting so that onCommit or onFailure reports back
				// to this runner.
				ta.setListener(this);
				ta.enlist();
			}
		}
	}
}
