package action;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;

import meta.element.MetaElement;

/**
 * Something done to the elements met while resolving or visiting: accepts tells which keys it is
 * meant for, apply does it to one element, decrypt makes an unreadable element readable. The
 * other names its implementors use (matches, visit, accept) lead to the same two steps.
 */
public interface ElementAction {

	/** Whether the action is meant for the element with the given key */
	default boolean accepts(ElementKey key) {
		return matches(key);
	}

	default boolean matches(ElementKey key) {
		return true;
	}

	/** Does the action to the given element */
	default void apply(MetaElement element) throws ElementUndecryptableException {
		visit(element);
	}

	default void visit(MetaElement element) throws ElementUndecryptableException {
		accept(element);
	}

	default void accept(MetaElement element) throws ElementUndecryptableException {
	}

	/** Makes the given element readable where this action can */
	default void decrypt(MetaElement element) throws ElementUndecryptableException {
		apply(element);
	}
}
