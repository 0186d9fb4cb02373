/*
 * Queued task that, when the event manager's queue runs it, passes its one stored event to
 * dispatch.
 */
package com.lanladex.domain.meta.event;

class DispatchEventTask implements Runnable {
	final EventManager manager;
	private final MetaEvent event;
	
	DispatchEventTask(EventManager manager, MetaEvent event){
		this.manager = manager;
		this.event = event;
	}

	@Override
	public void run() {
		this.manager.dispatch(this.event);
	}
}
