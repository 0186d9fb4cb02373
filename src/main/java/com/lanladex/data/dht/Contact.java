package com.lanladex.data.dht;

import app.net.address.Address;

/**
 * Contacts are used to implement the list of useful neighbors which
 * are reachable
 *
 */
public interface Contact {

	
	public int getIndex();

	public void setRank(int rank);
	
	public void setQuality(int quality);
	
	/**
	 * Matches against a network address rather than another contact.
	 */
	public boolean isSameAs(Address a);
	
}
