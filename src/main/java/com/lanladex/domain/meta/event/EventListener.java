package com.lanladex.domain.meta.event;

/**
 * Receives every dispatched event except CLEARANCE_LIST_UPDATE ones.
 */
public interface EventListener {
	/** Called for each dispatched event */
	public void onEvent(MetaEvent ev);
}
