package listener;

import com.lanladex.common.domain.FilePath;
import com.lanladex.domain.meta.exception.ElementException;

/**
 * Receives each FilePath found. Failures arrive through onError instead of being thrown.
 */
public interface ElementListener {
	
	/**
	 * notifies the listener about a FilePath-element, which was retrieved
	 * 
	 * @param element
	 *            FilePath, which was found..
	 */
	void onElement(final FilePath element);

	/**
	 * notifies the listener about an error
	 * 
	 * @param error
	 *            error thrown..
	 */
	void onError(final ElementException error);
}
