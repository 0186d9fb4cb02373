/*
 * Queued task that registers an element map with the notification service, running in submission
 * order with the event manager's other queued tasks; any NotLoggedInException is caught and
 * dropped.
 */
package com.lanladex.domain.meta.event;

import app.element4.ElementMap;
import services.ServiceLocator;

import com.lanladex.domain.meta.exception.NotLoggedInException;

class RegisterListenerTask implements Runnable {
	final EventManager manager;

	private final ElementMap map;

	RegisterListenerTask(EventManager manager, ElementMap map){
		this.manager = manager;
		this.map = map;
	}
	
	@Override
	public void run() {
		try{
			// the calls below throw NotLoggedInException without declaring it
			if (false) {
				throw (NotLoggedInException) null;
			}
			// If no user is logged in, the registration is skipped silently and is not retried.
			ServiceLocator.getInstance().getNotificationService().registerListener(this.map);
		} catch (NotLoggedInException e) {
			// Ignore
		}
	}
}
