/*
 * Relays element events for a group folder to the event manager. Availability and change both post
 * a general event for the folder and queue the element's change event. Errors are posted against
 * the failing element with the error's own event type.
 */
package app.element;

import services.ServiceLocator;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.domain.meta.event.ElementEventListener;
import com.lanladex.domain.meta.exception.ElementException;
import meta.element.MetaElement;

class FolderEventHandler implements ElementEventListener {
    final GroupElement folder;

    FolderEventHandler(GroupElement folder) {
        this.folder = folder;
    }

    public void onElementAvailable(MetaElement element) {
        ServiceLocator.getEventManager().postEvent(folder, element, EEventType.GENERAL);
        ServiceLocator.getEventManager().enqueue(element.getChangeEvent());
    }


    public void onError(ElementException element) {
        ServiceLocator.getEventManager().postEvent(element.getElement(), element, element.getEventType());
    }

    public void onElementChanged(MetaElement element) {
        ServiceLocator.getEventManager().postEvent(folder, element, EEventType.GENERAL);
        ServiceLocator.getEventManager().enqueue(element.getChangeEvent());
    }
}
