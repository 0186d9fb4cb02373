package callback;

import com.lanladex.common.domain.KeyKey;
import com.lanladex.domain.meta.event.ElementEventListener;
import com.lanladex.domain.meta.exception.ElementException;

import meta.element.MetaElement;

/**
 * Waits for one element requested by key: getElement blocks until it is delivered and passes on
 * the error if it could not be had.
 */
public class ElementHolder implements ElementEventListener {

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

	protected synchronized boolean waitDone() {
		boolean interrupted = false;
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
