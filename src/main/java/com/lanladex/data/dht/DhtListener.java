package com.lanladex.data.dht;

import app.net.address.Address;

import com.lanladex.common.data.IntegrityCheckFailedException;

import java.nio.ByteBuffer;

/**
 * Receives the results of a dht request.
 */
public interface DhtListener {

	public int getWindow(int partsRequested);
	
	public void reset();
	
	/**
	 * Called during a request upon message from a remote peer. If content is null,
	 * the request was not successful
	 */
	public void onMessage(Address address, int partsRequested, ByteBuffer content) throws InvalidDataException;
	
	/**
	 * Signals failed integrity through IntegrityCheckFailedException, apart from the
	 * InvalidDataException raised per message by onMessage.
	 */
	public void checkIntegrity() throws IntegrityCheckFailedException;
	/**
	 * Called on completion. Content is of the type stored.
	 */
	public void accept(Object content);

	/**
	 * Called on failure.
	 */
	public void finish();
}
