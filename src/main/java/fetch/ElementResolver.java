/*
 * Declares how MetaElement objects are found, resolved, opened and announced to an
 * ElementEventListener, each keyed by an owner KeyKey and, except for findElement, driven by an
 * ElementAction.
 */
package fetch;

import action.ElementAction;

import com.lanladex.common.domain.KeyKey;
import com.lanladex.domain.meta.event.ElementEventListener;

import meta.element.MetaElement;

public interface ElementResolver {
	public MetaElement findElement(KeyKey ownerKey);

	public MetaElement resolveElement(ElementAction action, KeyKey ownerKey);

	public void fireEvent(ElementAction action, KeyKey ownerKey, ElementEventListener listener);

	public MetaElement openElement(ElementAction action, KeyKey ownerKey, boolean interactive);
}
