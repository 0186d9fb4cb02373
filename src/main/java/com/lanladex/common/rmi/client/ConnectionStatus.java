/*
 * Tracks whether a remote endpoint is online, the last connection error and a 30-second back-off
 * before the next retry. setOffline and clearOffline set the error and back-off and then go
 * through setOnline, which leaves the unknown state and notifies only when the flag flips. The
 * WeakObserverList calls accept for each live listener, and accept forwards the current flag to
 * that OnlineListener.
 */
package com.lanladex.common.rmi.client;

import com.lanladex.common.exception.CouldNotConnectException;
import com.lanladex.common.tools.MonotonicClock;
import com.lanladex.common.tools.ValueCallback;
import com.lanladex.common.tools.WeakObserverList;

public class ConnectionStatus implements ValueCallback {
	
	private boolean online;
	private boolean pending;
	private long offlineUntil;
	private CouldNotConnectException lastError;
	private WeakObserverList notifier = new WeakObserverList();
	
	public ConnectionStatus() {
		// Starts as unknown and offline with no back-off, so isRetryDue is true at once.
		this.pending = true;
		this.online = false;
		this.offlineUntil = 0;
	}	

	public boolean isOnline() {
		return online;
	}
	
	public boolean isUnknown() {
		return pending;
	}
	
	public void hintOffline() {
		setOffline(new CouldNotConnectException("Offline hinted by updater"));
	}
	
	// listeners are only notified when the online state actually changes
	public void setOnline(boolean value) {
		pending=false;
		if (online!=value) {
			online=value;
			notifier.forEachLive(this);
		}		
	}
	
	public void setOffline(CouldNotConnectException lastError) {
		this.lastError=lastError;
		// The retry becomes due 30 seconds from now; each call pushes the deadline further out.
		this.offlineUntil=MonotonicClock.elapsedMillis() + 30000;
		setOnline(false);
	}
	
	public void clearOffline() {
		offlineUntil=0;
		lastError=null;
		setOnline(true);
	}	
	
	public boolean isRetryDue(){
		// An offlineUntil of 0, at start or after clearOffline, always yields true.
		if(MonotonicClock.elapsedMillis() >= offlineUntil) {
			return true;
		}
		return false;		
	}
	public CouldNotConnectException getLastError() {
		return lastError;
	}
	
	public void sendStatusTo(OnlineListener callback) {
		callback.onlineChanged(online);
	}
	
	public void addListener(OnlineListener listener) {	
		// Registering does not deliver the current state; sendStatusTo does that.
		notifier.register(listener);
	}
	
	// called by the notifier for each registered listener
	public void accept(Object callback) {
		sendStatusTo((OnlineListener)callback);
	}	
}
