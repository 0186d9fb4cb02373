package com.lanladex.data.net.internal.channel;

import com.lanladex.common.data.SimpleAddress;
import com.lanladex.common.exception.NotConnectedToNetworkException;

/**
 * Being a NotConnectedToNetworkException, it is caught wherever that is caught.
 */
public class AddressesDidNotMatchException extends NotConnectedToNetworkException {

	private static final long serialVersionUID = 1L;

	public AddressesDidNotMatchException(SimpleAddress expected, SimpleAddress didNotMatch) {
		super(expected + " did not match " + didNotMatch);
	}

}
