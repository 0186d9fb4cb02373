/*
 * Fetch strategy that calls the resolver's openElement with true as its last argument.
 */
package app.element3;

import com.lanladex.common.domain.KeyKey;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementReceptionFailedException;
import action.ElementAction;
import fetch.ElementResolver;
import meta.element.MetaElement;

class FetchBlocking implements FetchStrategy {
	
	public MetaElement execute (ElementResolver resolver, ElementAction action, KeyKey key) throws ElementException {
		try {
			// A blocking open passes an interruption on without declaring it.
			if (false) {
				throw (InterruptedException) null;
			}
			return resolver.openElement(action, key, true);
		} catch (InterruptedException e) {
			// Restores the interrupt flag for callers, then reports the key as not received.
			Thread.currentThread().interrupt();
			throw new ElementReceptionFailedException(key);
		}
	}

}
