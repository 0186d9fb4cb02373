/*
 * Tracks a search over outstanding element lookups and forwards matches to a wrapped listener.
 * Callers raise the pending count once per lookup, each onElementAvailable or onError lowers it,
 * and notifyFinished marks that no more lookups will start. Elements that pass accepts set found
 * and go to the listener. When the search is finished, nothing is pending and nothing was found,
 * checkComplete sends the listener a NoMatchFoundElementException.
 */
package app.element3;

import app.element.Element;
import app.element.ContainerElement;
import app.logging.ErrorReporter;
import com.lanladex.domain.meta.event.ElementEventListener;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.NoMatchFoundElementException;
import meta.element.MetaElement;

public abstract class AbstractSearch implements ElementEventListener {

	private ElementEventListener listener;
	private ContainerElement request;
	private int pending;
	private boolean finished;
	/**
	 * Volatile because onElementChanged writes it and isNotFound reads it without holding the
	 * lock.
	 */
	private volatile boolean found;
	
	public AbstractSearch(ContainerElement request, ElementEventListener listener) {
		this.listener = listener;
		this.request = request;
	}
	

	/**
	 * Call once before each lookup this search waits on, so pending reaches zero only after every
	 * lookup has answered.
	 */
	public synchronized void incrementPending() {
		this.pending++;
	}

	public synchronized void onElementAvailable(MetaElement e) {
		ErrorReporter.getLogger().finer("Found "+e);
		this.pending--;
		this.onElementChanged(e);
		this.checkComplete();
		
	}

	protected boolean accepts(Element metaElement) {
		return ! metaElement.isDeleted();
	}

	public void onElementChanged(MetaElement e) {
		if (this.accepts((Element) e)){
			this.found = true;
			this.listener.onElementAvailable(e);
		}
	}

	public synchronized void onError(ElementException e) {
		this.pending--;
		if (finished){
			checkComplete();
		}
	}
	
	public boolean isNotFound() {
		return ! found;
	}

	public synchronized void notifyFinished() {
		this.finished = true;
		this.checkComplete();
		
	}

	private void checkComplete() {
		if (finished && pending == 0 && ! found){
			try {
				// A listener may throw its ElementException on without declaring it.
				if (false) {
					throw (ElementException) null;
				}
				this.listener.onError(new NoMatchFoundElementException(this.request, this.toString()));
			} catch (ElementException e) {
				this.listener.onError(new NoMatchFoundElementException(false, this.toString()));
			}
		}
	}

}
