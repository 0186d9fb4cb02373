/*
 * Listener wrapper installed by Machine.notifyWhenAvailable. It passes each availability, change
 * and error event unchanged to the wrapped listener.
 */
package app.element;

import com.lanladex.domain.meta.event.ElementEventListener;
import com.lanladex.domain.meta.exception.ElementException;
import meta.element.MetaElement;

class MachineEventForwarder implements ElementEventListener {
final Machine machine;
	private final ElementEventListener listener;
	MachineEventForwarder(Machine machine,
			ElementEventListener eventListener) {
		this.machine=machine;
		this.listener=eventListener;
	}
	@Override
	public void onElementAvailable(MetaElement metaElement) {
		listener.onElementAvailable(metaElement);
	}

	@Override
	public void onElementChanged(MetaElement metaElement) {
		listener.onElementChanged(metaElement);
	}

	@Override
	public void onError(ElementException exception) {
		listener.onError(exception);
	}

}
