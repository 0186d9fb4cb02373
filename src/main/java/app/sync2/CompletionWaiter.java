/*
 * Blocks a caller until a sync finishes. awaitCompletion waits up to timeoutMs for onFinished or
 * onCompleted to set the shared finished flag, and throws PatienceOverException if the flag is
 * still false. Both sides lock this object, so a notify cannot slip in between the check and the
 * wait.
 */
package app.sync2;

import com.lanladex.common.exception.PatienceOverException;
import app.element.ContainerElement;

public class CompletionWaiter implements SyncCallback {
	private boolean finished = false;

	public synchronized void onFinished(final ContainerElement element,
			final boolean isFinished) {
		finished = true;
		notifyAll();
	}

	public synchronized void awaitCompletion(final int timeoutMs)
			throws PatienceOverException {
		try {
			if (!finished) {
				// A timeout of 0 waits with no limit, as Object.wait does.
				wait(timeoutMs);
			}
		} catch (InterruptedException e) {
			// The InterruptedException itself is thrown on, undeclared, instead of being wrapped.
			throw rethrowUnchecked(e);
		}
		if (!finished) {
			throw new PatienceOverException();
		}
	}

	public synchronized void onCompleted(ContainerElement element) {
		finished = true;
		notifyAll();
	}

	public void onStatusChanged(ContainerElement element, boolean status) {
	}

	// passes the exception on without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(
			final Throwable thrown) throws T {
		throw (T) thrown;
	}
}
