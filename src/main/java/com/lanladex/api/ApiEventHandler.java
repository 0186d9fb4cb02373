package com.lanladex.api;

import java.io.IOException;

/**
 * The event side of an api connection: opens the channel on which events go back to the api
 * caller and writes events on it.
 */
public interface ApiEventHandler {

	/**
	 * Opens (or replaces) the event channel to the given address and port.
	 */
	void registerEventChannel(String address, int port) throws IOException;

	/**
	 * Writes an event that belongs to the request with the given sequence number.
	 */
	void writeEvent(EventApiMessage event, int sequenceNumber) throws IOException;
}
