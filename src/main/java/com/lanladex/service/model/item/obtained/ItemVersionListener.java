/*
 * Sync callback that refreshes its runner's owner after a sync: when the owner element's child
 * count differs from the index given at construction, a GENERAL element event is fired on the
 * owner.
 */
package com.lanladex.service.model.item.obtained;

import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.service.model.ItemEmptyException;
import app.element.ContainerElement;
import app.sync2.SyncCallback;

class ItemVersionListener implements SyncCallback {

	final CallbackRunner runner;
	private final int index;

	ItemVersionListener(CallbackRunner runner, int index) {
		this.runner = runner;
		this.index = index;
	}

	public void onFinished(ContainerElement element, boolean status) {
		try {
			// An ItemEmptyException from the owner ends the check quietly, with no event fired.
			if (((ContainerElement)runner.owner.getElement()).countChildren(true) != index) {
				runner.owner.onElementEvent((ContainerElement)runner.owner.getElement(), EEventType.GENERAL, null);
			}
		} catch (ItemEmptyException e) {
		}
	}
	
	public void onCompleted(ContainerElement element) {
	}
	
	public void onStatusChanged(ContainerElement element, boolean status) {		
		onFinished(element, status);
	}

}
