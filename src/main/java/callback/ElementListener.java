package callback;

import com.lanladex.domain.meta.event.ElementEventListener;

/**
 * Told once an element asked for is available, or why it is not; changes to it are told as for
 * any element event listener.
 */
public interface ElementListener extends ElementEventListener {
}
