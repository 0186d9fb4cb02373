/*
 * Callback that receives a freshly computed online state whenever the tracker notifies it.
 */
package com.lanladex.service.misc;

public interface OnlineStatusListener {
	public void onStatusChanged(EOnlineStatus status);
}
