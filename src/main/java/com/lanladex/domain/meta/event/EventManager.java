package com.lanladex.domain.meta.event;

import app.element.GroupElement;
import app.element.UserElement;
import app.element4.ElementMap;
import app.scheduling.QueueWorker;
import services.ServiceLocator;
import meta.element.MetaElement;

import com.lanladex.common.domain.KeyKey;
import com.lanladex.domain.meta.exception.ElementException;

/**
 * Notifier of all events which occur in the domain
 */
public class EventManager extends QueueWorker {
	
	private EventListener eventListener;
	private DataEventListener dataEventListener;
	
	public EventManager() {
		super("Event Manager");
	}

	public void setEventListener(EventListener v){
		this.eventListener = v;
	}
	
	public void setDataEventListener(DataEventListener e){
		// Only one data listener may be set; a second call trips the assertion when assertions are
		// enabled.
		assert(this.dataEventListener == null);
		this.dataEventListener = e;
	}
	
	/**
	 * Posts an event by its key key; only readable elements are posted
	 */
	public void postEventByKey(KeyKey key, Object data, EEventType type){
		try {
			// Unknown keys raise ElementException and are dropped; unreadable elements are skipped
			// too.
			MetaElement element = ServiceLocator.getElementCache().getExisting(key);
		
			if(element.isReadable()) this.postEvent(element, data, type);
		
		} catch (ElementException e) { /* Do nothing */ }
	}
	
	/**
	 * Post an event to the queue and fetch it after-written in the dispatch method
	 */
	public void postEvent(MetaElement element,
					 Object data,
					 EEventType type) {
		
		this.enqueue(new MetaEvent(element, data, type));
	}
	
	/**
	 * Enqueues a {@link MetaEvent} for dispatching
	 */
	public void enqueue(MetaEvent ev){
		// Null events are ignored; dispatch happens later, when the queued task is processed.
		if(ev != null) this.submit(new DispatchEventTask(this, ev));
	}
	
	void dispatch(MetaEvent ev){
		// Clearance list updates go only to the notification service, never to either listener.
		if(ev.type == EEventType.CLEARANCE_LIST_UPDATE){
			ServiceLocator.getInstance().getNotificationService().updateClearanceList(ev.element);	
		} else {
			// Group events reach the data listener, user events update the notification service;
			// both then reach the observer.
			if(ev.element instanceof GroupElement){
				this.notifyDataHandler(ev);
			} else if(ev.element instanceof UserElement){
				ServiceLocator.getInstance().getNotificationService().updateUser((UserElement)ev.element);
			}
			
			/** Send the event to the observer. */
			if(this.eventListener != null) this.eventListener.onEvent(ev);
		}
	}
	
	/** Notifies the data handler about a data event */
	private void notifyDataHandler(MetaEvent ev){
		if(this.dataEventListener != null) this.dataEventListener.onDataEvent(ev);
	}
	
	/**
	 * Registers a listener for events to be fetched
	 */
	public void registerListener(ElementMap map){
		this.submit(new RegisterListenerTask(this, map));
	}
	
	/** Runs a queued task */
	protected void execute(Runnable task) {
		task.run();
	}
	
	@Override
	protected void process(Object task) {
		// Only Runnable tasks are submitted here, so this cast holds.
		this.execute((Runnable) task);
	}
	
}
