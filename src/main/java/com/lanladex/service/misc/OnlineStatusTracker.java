/*
 * Combines the message bus connection and the server connection status into one online state, and
 * registers itself with both sources when constructed. Every change callback ignores its argument
 * and makes the weak observer list run this object as a callback. As a result, each observer
 * receives a state recomputed through notifyListener rather than the changed value.
 */
package com.lanladex.service.misc;

import app.net.address.Address;

import core.ServiceContext;

import bus.MessageBus;

import events.ChangeListener;

import com.lanladex.common.rmi.client.ConnectionStatus;
import com.lanladex.common.rmi.client.OnlineListener;
import com.lanladex.common.tools.ValueCallback;
import com.lanladex.common.tools.WeakObserverList;

public class OnlineStatusTracker implements ChangeListener, OnlineListener, ValueCallback{
	private MessageBus connection;
	private ConnectionStatus server;
	private WeakObserverList notifier;
		
	public OnlineStatusTracker(ServiceContext context) {
		connection = context.getMessageBus();
		context.addChangeListener(this);
		server = context.getConnectionStatus();
		server.addListener(this);
		notifier = new WeakObserverList();
	}
	
	public EOnlineStatus getStatus () {
		boolean connectionOnline = connection.isConnected();
		// An unknown server state counts as online.
		boolean serverOnline = server.isOnline() || server.isUnknown();
		
		if (connectionOnline && serverOnline) {
			return EOnlineStatus.ONLINE;
		} else if (!connectionOnline && !serverOnline) {
			return EOnlineStatus.OFFLINE;
		} else {
			return EOnlineStatus.SERVER_ONLY;
		}
	}

	@Override
	public void onlineChanged(boolean newValue) {
		notifier.forEachLive(this);
	}
	
	public void notifyListener(OnlineStatusListener listener) {
		listener.onStatusChanged(getStatus());
	}

	@Override
	public void onServerChanged() {
		notifier.forEachLive(this);
	}

	@Override
	public void onServerEvent(Address hash) {
		notifier.forEachLive(this);
	}

	@Override
	public void accept(Object o) {
		// Every observer the list hands back must be an OnlineStatusListener, or this cast fails.
		notifyListener((OnlineStatusListener)o);
	}
}
