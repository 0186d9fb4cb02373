package com.lanladex.data.dht;

import app.net.address.Address;

/**
 * Contacts are used to implement the list of useful neighbors which
 * are reachable
 *
 */
public interface Contact {

	
	public int getIndex();

	/**
	 * Reports the measured rate; contacts that keep no rate ignore it.
	 */
	public default void setRank(int rank) {
	}
	
	public void setQuality(int quality);

	/**
	 * Called once when the request registered under the given number timed out; contacts that
	 * aren't registered as requests ignore it.
	 */
	public default void onTimeout(int number) {
	}
	
	/**
	 * Matches against a network address rather than another contact.
	 */
	public boolean isSameAs(Address a);
	
}
