/*
 * Callback given the key whose processing failed and its exception; it may rethrow.
 */
package app.element3;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.exception.ElementException;

public interface FailureListener {

	void onFailure(ElementKey key, ElementException exception) throws ElementException;
}
