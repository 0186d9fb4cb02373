/*
 * Fetch strategy that delegates to the resolver's resolveElement for the action and key.
 */
package app.element3;

import com.lanladex.common.domain.KeyKey;
import action.ElementAction;
import fetch.ElementResolver;
import meta.element.MetaElement;

class FetchByKey implements FetchStrategy {

	
	public MetaElement execute (ElementResolver resolver, ElementAction action, KeyKey key) {
		return resolver.resolveElement(action, key);
	}

}
