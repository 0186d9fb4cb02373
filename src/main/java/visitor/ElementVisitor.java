package visitor;

import action.ElementAction;

import com.lanladex.domain.meta.event.ElementEventListener;
import com.lanladex.domain.meta.exception.ElementException;

import meta.element.MetaElement;

/**
 * Visits the element a resolver delivers: an element it can visit (canVisit, which may unlock it
 * with the unlocker) gets a pre and a post visit; one it cannot visit ends the visit (onCancel)
 * unless it may be skipped. Errors of the delivery go to onError.
 */
public abstract class ElementVisitor implements ElementEventListener {

	/** Unlocks the elements met; may be null */
	protected final ElementAction unlocker;
	/** Told of each element visited; may be null */
	private final ElementEventListener listener;

	protected ElementVisitor(ElementAction unlocker, ElementEventListener listener) {
		this.unlocker = unlocker;
		this.listener = listener;
	}

	public boolean canVisit(MetaElement element) {
		return true;
	}

	public void preVisit(MetaElement element) {
	}

	public void postVisit(MetaElement element) {
	}

	/** Whether an element that cannot be visited is passed over rather than ending the visit */
	public boolean isSkippable() {
		return true;
	}

	public void onCancel() {
	}

	public void onError(ElementException error) {
		if (listener != null) {
			listener.onError(error);
		}
	}

	public void onElementAvailable(MetaElement element) {
		if (canVisit(element)) {
			preVisit(element);
			postVisit(element);
			if (listener != null) {
				listener.onElementAvailable(element);
			}
		} else if (!isSkippable()) {
			onCancel();
		}
	}

	public void onElementChanged(MetaElement element) {
		if (listener != null) {
			listener.onElementChanged(element);
		}
	}
}
