package callback;

import com.lanladex.domain.meta.exception.ElementException;

import meta.element.MetaElement;

/**
 * Told once an element asked for is available, or why it is not.
 */
public interface ElementListener {

	void onElementAvailable(MetaElement element);

	void onError(ElementException e);
}
