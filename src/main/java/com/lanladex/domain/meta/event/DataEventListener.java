package com.lanladex.domain.meta.event;

/** Event listener for data events */
public interface DataEventListener {
	
	/**
	 * Receives only events whose element is a GroupElement.
	 */
	public void onDataEvent(MetaEvent ev);
	
}
