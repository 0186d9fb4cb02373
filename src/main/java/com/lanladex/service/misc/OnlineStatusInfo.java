/*
 * Status page that reads the current online state once per render, from a new tracker built on the
 * service context, and turns it into one line of text.
 */
package com.lanladex.service.misc;

import preferences.Settings;

import status.page.HtmlPage;

public class OnlineStatusInfo extends HtmlPage {
	public OnlineStatusInfo() {
		super("Online Status");
	}

	@Override
	public String getContent() {
		EOnlineStatus status = new OnlineStatusTracker(Settings.getServiceContext()).getStatus();
		
		String clientStatus = "Your online status: ";
		
		// CONNECTING reads as Offline here, and SERVER_ONLY gets a warning that trading is
		// impossible.
		switch (status) {
		case SERVER_ONLY: clientStatus += "DHT is not available - trading is not possible!";
		                  break;
		case CONNECTING: clientStatus += "Offline";
		                 break;
		case OFFLINE: clientStatus += "Offline";
		              break;
		case ONLINE: clientStatus += "Online";
		             break;
		}
		
		return clientStatus;
	}
}
