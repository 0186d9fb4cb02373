/*
 * Fetch strategy that looks the key up with the resolver's findElement and ignores the action.
 */
package app.element3;

import com.lanladex.common.domain.KeyKey;
import action.ElementAction;
import fetch.ElementResolver;
import meta.element.MetaElement;

class FetchCached implements FetchStrategy {

	
	public MetaElement execute (ElementResolver resolver, ElementAction action, KeyKey key) {
		return resolver.findElement(key);
	}

}
