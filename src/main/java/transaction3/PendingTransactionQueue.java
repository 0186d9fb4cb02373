package transaction3;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import app.logging.ErrorReporter;
import app.relation.LoginTransaction;
import app.relation.UserCreationTransaction;
import services.ErrorHandler;
import services.ServiceLocator;
import database.support.LogExceptionsStrategy;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import solrira.exception.BasicFileOperationDatabaseException;
import solrira.exception.DatabaseClosedDatabaseException;

/**
 * Before login, only login and user-creation transactions are held, in memory. After login, each
 * transaction is also stored in the index under a VersionedKey derived from tailKey.
 */
public class PendingTransactionQueue {

	private solrira.SingleMapDatabase database;
	private com.lanladex.common.domain.SafeMap index;

	/**
	 * The queue of pending login transactions. (transactions performed before
	 * the user has logged in) all these need to be of type LoginTransaction
	 * or UserCreationTransaction.
	 */
	private LinkedList pendingLoginTransactions;

	/**
	 * The queue of pending transactions once the user has logged in.
	 */
	LinkedList activeTransactions;

	/** The version at the end of the last committed set of transactions. */
	VersionedKey tailKey;

	public PendingTransactionQueue(File dataDir, String userKey)
			throws InterruptedException, BasicFileOperationDatabaseException {
		this.database = new solrira.SingleMapDatabase(
				new LogExceptionsStrategy(), dataDir, userKey,
				new TransactionSerializer(), ObjectSerializer.INSTANCE
						.getSerializationManager());
		this.index = new com.lanladex.common.domain.SafeMap(database);
		// No session yet. Only beginSession sets activeTransactions.
		this.pendingLoginTransactions = null;
		this.activeTransactions = null;
		this.tailKey = null;
	}

	/**
	 * Enqueue a locally performed transaction.
	 * 
	 * If no user is logged in, we do soft binding. i.e. the transaction is
	 * created locally, and only bound to the user on login.
	 * 
	 * If a user is logged in, we have a hard bind. i.e. the transaction has a
	 * user address on creation time.
	 * 
	 * @param abstractTransaction
	 *            The transaction to be enqueued and committed to disk.
	 */
	public void enqueue(
			AbstractTransaction abstractTransaction) throws NotLoggedInException {
		try {
			// Without a session, only login and user-creation transactions are accepted. Any other
			// transaction throws NotLoggedInException.
			if (activeTransactions == null) {
				if (abstractTransaction instanceof UserCreationTransaction
						|| abstractTransaction instanceof LoginTransaction) {
					// transactions are added to the list of pending transactions
					if (pendingLoginTransactions == null) {
						this.pendingLoginTransactions = new LinkedList();
					}
					pendingLoginTransactions.add(abstractTransaction);
				} else
					throw new NotLoggedInException();
			} else {
				// the transaction is written to disk immediately
				if (abstractTransaction.getTargetKey().equals(tailKey.user)) {
					// The transaction takes the key after tailKey, and the tail moves on to it.
					tailKey = tailKey.next();
					abstractTransaction.setCallback(tailKey);
					this.activeTransactions.addLast(abstractTransaction);
					// The transaction joins the list before the index. dequeue and remove drop it
					// from both.
					index.put(tailKey, abstractTransaction);
				} else
					throw new NotLoggedInException();
			}
		} catch (Throwable thrown) {
			// Rethrows any Throwable unchanged, checked ones included, without wrapping.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Check if any transaction are to be sent out to the server.
	 * 
	 * @return True of no transactions are pending.
	 */
	public boolean isEmpty() {
		// The login list is never left empty, because dequeue nulls it, so a null test is enough.
		return pendingLoginTransactions == null
				&& (activeTransactions == null || activeTransactions.isEmpty());
	}

	/**
	 * Gets the next transactions (waiting in FIFO order).
	 * 
	 * @return The next transaction.
	 */
	public AbstractTransaction peek() {
		// Login transactions come first while any are pending. If activeTransactions is null this
		// throws NullPointerException, and if it is empty, NoSuchElementException.
		if (pendingLoginTransactions == null) {
			return (AbstractTransaction) activeTransactions.getFirst();
		} else {
			return (AbstractTransaction) pendingLoginTransactions.getFirst();
		}
	}

	/**
	 * Pops the current transaction off the queue. Must be called after the peek
	 * call has been performed on this queue.
	 */
	public void dequeue() {
		// Must make the same choice as peek so that the peeked transaction is the one removed.
		if (pendingLoginTransactions == null) {
			AbstractTransaction transaction = (AbstractTransaction) activeTransactions
					.removeFirst();
			VersionedKey key = transaction.getCallback();
			// the element is committed to disk already
			index.remove(key);
		} else {
			pendingLoginTransactions.removeFirst();
			// done with login transactions?
			if (pendingLoginTransactions.isEmpty())
				pendingLoginTransactions = null;
		}
	}

	/**
	 * Removes this transaction from the active transactions.
	 * 
	 * @param abstractTransaction
	 */
	public void remove(
			AbstractTransaction abstractTransaction) {
		// Requires an active session, otherwise it throws NullPointerException.
		this.activeTransactions.remove(abstractTransaction);
		index.remove(abstractTransaction.getCallback());
	}

	/**
	 * @param user
	 *            The user that has successfully logged in. This method must
	 *            either be called with a user or with null, to simulate a
	 *            logout.
	 * 
	 * @return The transactions that are pending for the user.
	 */
	public Collection beginSession(ElementKey user) {
		// Logout: every active transaction is told to abort, then the session state is dropped.
		// Index entries are left on disk.
		if (user == null) {
			assert activeTransactions != null;
			// handle abort logic of transactions
			for (Iterator iterator = activeTransactions.iterator(); iterator
					.hasNext();) {
				AbstractTransaction transaction = (AbstractTransaction) iterator
						.next();
				transaction.abortOnLogout();
			}
			activeTransactions = null;
			tailKey = null;
			return null;
		} else
			try {
				// A new session requires the previous one to have ended.
				assert (activeTransactions == null);
				activeTransactions = new LinkedList();
				index.visit(new UserTransactionVisitor(this, user));
				// If the visitor left tailKey null, versioning starts from a new key for this
				// user.
				if (tailKey == null) {
					tailKey = new VersionedKey(user);
				}

				// A copy is returned, so callers cannot change the queue's list.
				return (Collection) activeTransactions.clone();
			} catch (OutOfMemoryError e) {
				try {
					// On OutOfMemoryError, all stored transactions are discarded before the retry.
					index.clear();

					ErrorHandler handler = ServiceLocator.getErrorHandler();
					if (handler != null) {
						String msg = "";
						for (Iterator iter = activeTransactions.iterator(); iter
								.hasNext();) {
							AbstractTransaction at = (AbstractTransaction) iter
									.next();
							msg += at.getType() + ", ";
						}

						// Reset so that the retried beginSession passes its assert.
						activeTransactions = null;
						ErrorReporter.reportErrorWithComment(
								msg + "\n" + index.getStats().toString(), e);

						handler
								.report(
										"Could not restore pending transactions. Some unsubmitted changes might have been lost.",
										e);
					}
					// Retries on the now-empty index.
					return beginSession(user);
				} catch (DatabaseClosedDatabaseException dde) {
					throw new com.lanladex.common.exception.ApplicationRuntimeException(
							dde);
				} catch (BasicFileOperationDatabaseException ioe) {
					throw new com.lanladex.common.exception.ApplicationRuntimeException(
							ioe);
				}
			}
	}

	public void close() {
		database.closeDB();
	}

	public int getSize() {
		// Counts both lists, either of which may be null.
		int size = pendingLoginTransactions == null ? 0
				: pendingLoginTransactions.size();
		return activeTransactions == null ? size : size
				+ activeTransactions.size();
	}

	/**
	 * @return True, if a user is logged in. False, if the queue has been
	 *         suspended (i.e. are storing transactions on disk).
	 */
	public boolean hasActiveSession() {
		return activeTransactions != null;
	}

	/**
	 * Removes all entries in the pending transaction queue.
	 * 
	 * @throws BasicFileOperationDatabaseException
	 */
	public void clear() throws BasicFileOperationDatabaseException {
		try {
			// Dropped transactions are reported only if the database held any. A closed database
			// is skipped silently.
			if (database.hasEntries()) {
				ServiceLocator.getErrorHandler().reportDroppedTransactions();
			}
			database.clear();
		} catch (DatabaseClosedDatabaseException dce) {
			// ignored if the database is already closed
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		// The cast is erased, so the original Throwable is thrown as is. The return type only lets
		// callers write throw.
		throw (T) thrown;
	}
}
