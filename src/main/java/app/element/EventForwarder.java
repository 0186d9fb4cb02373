/*
 * Turns element events into loads of the container with a SyncCallback. A change reloads through a
 * SyncListener wrapping this forwarder, and an element becoming available loads with the callback
 * directly.
 */
package app.element;

import app.sync2.SyncCallback;
import com.lanladex.domain.meta.event.ElementEventListener;
import com.lanladex.domain.meta.exception.ElementException;
import fetch.ElementResolver;
import meta.element.MetaElement;

class EventForwarder implements ElementEventListener {
final FolderElement2 element;
	private final ElementResolver listener;
	private final SyncCallback delegate;
	EventForwarder(FolderElement2 element,
			ElementResolver resolver, SyncCallback callback) {
		super();
		this.element = element;
		this.listener = resolver;
		this.delegate = callback;
	}

	@Override
	public void onElementChanged(MetaElement me) {
		((ContainerElement) me).load(listener,
				new SyncListener(this,delegate));
	}

	@Override
	public void onElementAvailable(MetaElement metaElement) {
		((ContainerElement)metaElement).load(listener, delegate);
	}

	@Override
	public void onError(ElementException e) {
		// Errors end the operation as a failed finish for the folder element.
		delegate.onFinished(element, false);
	}
}
