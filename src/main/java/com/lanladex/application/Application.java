/*
 * Holds the settings context and application info for the running program. Constructing one also
 * registers message types with MessageFactory and queues a MemoryUsageInfo status page on the
 * shared queue, so every construction repeats both steps.
 */
package com.lanladex.application;

import app.settings2.SettingsContext;
import app.wire2.MessageFactory;
import com.lanladex.loader.service.IApplicationInfo;
import queue.SharedQueue;

/**
 * Application object holding the settings context and the application info.
 *
 */
public class Application {
	private final SettingsContext context;
	private final IApplicationInfo applicationInfo;
	
	protected Application (SettingsContext context, IApplicationInfo applicationInfo) {
		// Only applicationInfo is checked; context may be null.
		assert applicationInfo != null;
        this.applicationInfo = applicationInfo;
        this.context = context;

		MessageFactory.register ();
		
		SharedQueue.getInstance ().enqueue (new MemoryUsageInfo ());
	}
	
	public SettingsContext getContext () {
		return context;
	}
	
	public IApplicationInfo getApplicationInfo () {
		return applicationInfo;
	}
	
    @Override
    public String toString () {
        return "Common Application " + getApplicationInfo ();
    }
}
