package callback;

import com.lanladex.common.domain.KeyKey;
import com.lanladex.domain.meta.event.ElementEventListener;
import com.lanladex.domain.meta.exception.ElementException;

import meta.element.MetaElement;

import services.ServiceLocator;

import transaction3.Completable;
import transaction3.TransactionMonitor;

/**
 * Waits for one element requested by key: getElement blocks until it is delivered and passes on
 * the error if it could not be had. On the transaction monitor's thread, which hands the requested
 * elements out, getElement works off the monitor's queue until the element came.
 */
public class ElementHolder implements ElementEventListener, Completable {

	private final KeyKey key;
	private MetaElement element;
	private ElementException error;
	private boolean done;

	public ElementHolder(KeyKey key) {
		this.key = key;
	}

	public KeyKey getKey() {
		return key;
	}

	public synchronized void onElementAvailable(MetaElement element) {
		if (!done) {
			this.element = element;
			done = true;
			notifyAll();
		}
	}

	public synchronized void onError(ElementException ex) {
		if (!done) {
			this.error = ex;
			done = true;
			notifyAll();
		}
	}

	public void onElementChanged(MetaElement element) {
	}

	public synchronized boolean isDone() {
		return done;
	}

	protected boolean waitDone() {
		boolean interrupted = false;
		if (TransactionMonitor.isMonitorThread() && !isDone()) {
			try {
				ServiceLocator.getTransactionMonitor().processUntil(this);
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		synchronized (this) {
			while (!done) {
				try {
					wait();
				} catch (InterruptedException e) {
					interrupted = true;
				}
			}
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
			return error == null;
		}
	}

	protected synchronized ElementException getError() {
		return error;
	}

	protected synchronized MetaElement getResult() {
		return element;
	}

	/**
	 * Blocks until the element arrived; the error of a failed request is thrown (undeclared).
	 */
	public MetaElement getElement() {
		if (!waitDone()) {
			throw ElementHolder.<RuntimeException>sneakyThrow(getError());
		}
		return getResult();
	}

	@SuppressWarnings("unchecked")
	static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
