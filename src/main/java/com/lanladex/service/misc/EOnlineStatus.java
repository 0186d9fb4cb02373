/*
 * Connection states with display labels; SERVER_ONLY and ONLINE both show "Online".
 */
package com.lanladex.service.misc;

import com.lanladex.common.exception.ApplicationRuntimeException;

public enum EOnlineStatus {
	CONNECTING, OFFLINE, SERVER_ONLY, ONLINE;
	
	public String toString () {
		switch (this) {
		case CONNECTING: return "Connecting";
		case OFFLINE: return "Offline";
		case SERVER_ONLY: return "Online";
		case ONLINE: return "Online";
		}

		// Needed because the compiler does not treat a switch over an enum as exhaustive.
		throw new ApplicationRuntimeException();
	}
}
