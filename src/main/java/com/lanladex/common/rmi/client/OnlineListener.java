/*
 * Callback that receives the current online flag from ConnectionStatus.
 */
package com.lanladex.common.rmi.client;

public interface OnlineListener  {

	void onlineChanged(boolean online);
	
}
